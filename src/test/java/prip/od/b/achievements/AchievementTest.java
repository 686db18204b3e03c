/*
 * Walks one account's stats through its tiers and checks when goals count as completed, against
 * wins, balance and games played. The tiers read the counters of the GameContext that owns the
 * stats, so setting the account's balance or game count changes the result.
 */
package prip.od.b.achievements;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AchievementTest {

    @Test
    void goalsAndTiersFollowTheAccountsGamesAndBalance() {
        GameContext account = new GameContext();
        Achievement a = account.getStats();
        assertEquals(1, a.getLevel());
        a.setWins(5);
        assertTrue(a.isCompleted(1, 1));

        a.call(0);                                   // next tier: its counters start empty
        assertEquals(2, a.getLevel());
        assertFalse(a.isCompleted(2, 1));
        // Balance is kept in cents of OD$, so 69 and 70 sit on either side of the OD$3,50 goal.
        account.setInt(GameContext.BALANCE, 69);     // OD$3,45
        assertFalse(a.isCompleted(2, 4));
        account.setInt(GameContext.BALANCE, 70);     // OD$3,50
        assertTrue(a.isCompleted(2, 4));

        a.call(4, "5");                              // jump to tier 5: 47 % wins over 100 games
        a.setWins(47);
        account.setInt(GameContext.GAMES, 99);
        assertFalse(a.isCompleted(5, 1));
        // With 47 wins, the 47 % goal still fails at 99 games and holds only from 100 games on.
        account.setInt(GameContext.GAMES, 100);
        assertTrue(a.isCompleted(5, 1));
        // The progress text is HTML with the rate printed to one decimal place and a decimal
        // comma.
        assertTrue(a.getProgressText(5, 1).contains("2e8b57'>47,0%"));
    }
}
