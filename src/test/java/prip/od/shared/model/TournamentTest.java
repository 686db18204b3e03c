/*
 * Checks that planColumn caps a round at the last knock-out round for the player count.
 */
package prip.od.shared.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TournamentTest {

    @Test
    void planColumnClampsTheRoundToTheKnockOutRounds() {
        // 16 players at 4 tables: 4, 2, then 1 table
        assertEquals(0, Tournament.planColumn(16, 0, 4));
        assertEquals(2, Tournament.planColumn(16, 2, 4));
        assertEquals(2, Tournament.planColumn(16, 5, 4));
        // One player over 16 adds a round, so round 5 caps at 3.
        assertEquals(3, Tournament.planColumn(17, 5, 4));
        assertEquals(0, Tournament.planColumn(4, 1, 4));
    }
}
