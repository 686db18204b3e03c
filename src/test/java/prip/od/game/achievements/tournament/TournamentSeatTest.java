/*
 * Checks the codes TournamentSeat.checkEntry returns as one account's access and balance change
 * and tables differ in type and rules.
 */
package prip.od.game.achievements.tournament;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;

class TournamentSeatTest {

    private final TableManager list = new TableManager();
    private final PlayerDirectory league = new PlayerDirectory();
    /**
     * The account is shared by every check in the test, so its access and balance carry over from
     * one table to the next.
     */
    private final GameContext account = new GameContext();

    private TournamentSeat open(int id, int type, String rules) {
        list.call(2, String.valueOf(id), String.valueOf(type), "Offener Tisch", rules, "0");
        return list.getTable(id);
    }

    @Test
    void checkEntryAnswers() {
        account.setString(GameContext.NAME, "anna");
        TournamentSeat ligaOnly = open(1, 4, "");
        assertFalse(ligaOnly.allowsNonLigaPlayers());
        assertEquals(-3, ligaOnly.checkEntry(account, league, 0));
        account.setInt(GameContext.ACCESS, 1);
        assertEquals(1, ligaOnly.checkEntry(account, league, 0));

        TournamentSeat stake = open(2, 1, "tn4");     // the balance must cover OD$5
        stake.setLocked(true);
        account.setInt(GameContext.BALANCE, 99);
        // 99 is refused and 100 accepted, so the limit lies between them.
        assertEquals(-5, stake.checkEntry(account, league, 0));
        account.setInt(GameContext.BALANCE, 100);
        assertEquals(1, stake.checkEntry(account, league, 0));
        // Type 4 again, which this account now enters, yet these rules give -2.
        assertEquals(-2, open(3, 4, "h20").checkEntry(account, league, 0));
    }
}
