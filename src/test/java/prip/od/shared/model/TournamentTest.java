package prip.od.shared.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TournamentTest {

    @Test
    void calculateSeatClampsTheRoundToTheKnockOutRounds() {
        // 16 players at 4 tables: 4, 2, then 1 table
        assertEquals(0, Tournament.calculateSeat(16, 0, 4));
        assertEquals(2, Tournament.calculateSeat(16, 2, 4));
        assertEquals(2, Tournament.calculateSeat(16, 5, 4));
        assertEquals(3, Tournament.calculateSeat(17, 5, 4));
        assertEquals(0, Tournament.calculateSeat(4, 1, 4));
    }
}
