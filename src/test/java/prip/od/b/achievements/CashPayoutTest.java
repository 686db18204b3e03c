/*
 * Checks how CashPayout splits a pot in cents among the players from their scores, with the
 * winnings kept in the players' given order. The cases cover a plain four-player split, ties among
 * five players, and a six-player table stopped early whose pot grows by a bonus.
 */
package prip.od.b.achievements;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CashPayoutTest {

    @Test
    void fourPlayersAfterAFullListGetTheKey() {
        CashPayout p = new CashPayout(2000, new int[] { -3, 10, 0, 5 }, 16, 16, false);
        // The four shares add up to the whole pot: 154 + 923 + 308 + 615 = 2000.
        assertArrayEquals(new long[] { 154, 923, 308, 615 }, p.winnings);
    }

    @Test
    void fivePlayersTiedShareTheirPlaces() {
        CashPayout p = new CashPayout(1800, new int[] { 7, 7, 3, 1, 0 }, 16, 16, false);
        // The two players tied on 7 get equal shares, and 600 + 600 + 300 + 200 + 100 = 1800
        // leaves nothing of the pot over.
        assertArrayEquals(new long[] { 600, 600, 300, 200, 100 }, p.winnings);
    }

    @Test
    void sixPlayersStoppedEarlyShareThePotWithItsBonusAndLeaveTheLastEmpty() {
        // OD$4 a seat: from game 5 on each game adds 8 cents a seat, 8 games x 6 seats
        CashPayout p = new CashPayout(2400, new int[] { 6, 5, 4, 3, 2, 1 }, 24, 12, true);
        assertEquals(384, p.bonus);
        // The pot plus the bonus is paid out in full: 2400 + 384 = 2784.
        assertEquals(2784, Arrays.stream(p.winnings).sum());
        assertEquals(0, p.winnings[5]);
        assertTrue(p.winnings[0] > p.winnings[1] && p.winnings[4] > 0);
        // describe prints cents as OD$ with a decimal comma, so 2784 becomes OD$27,84.
        assertTrue(p.describe(true).contains("OD$27,84"));
    }
}
