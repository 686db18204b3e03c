package prip.od.doko.scoring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScorecardTest {

    @Test
    void listWithAMandatorySolo() {
        Scorecard list = new Scorecard(4, 1, 1);
        list.addGame(0, new int[] {0, 2}, 2);          // players 0 and 2 win a normal game for 2
        assertEquals(1, list.canTakeNext(1));
        list.addSingleGame(5, 1, 3);                   // player 1 wins a club solo as his duty
        assertArrayEquals(new int[] {-1, 7, -1, -5}, list.getPlayerScores());
        assertEquals(0, list.getRemainingSolos(1));
        assertEquals(3, list.getTotalRemaining());

        // the dealer moves on each normal game; the mandatory solo (game 2) does not move him
        SeatMap map = list.toMatrix();
        int[] dealers = new int[5];
        for (int g = 1; g <= 5; g++) dealers[g - 1] = map.resolveSeat(g, list);
        assertArrayEquals(new int[] {0, 1, 1, 2, 3}, dealers);
    }
}
