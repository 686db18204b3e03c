/*
 * Checks the online list's rows, its ordering by class and seat and its update after a league
 * game, then its sort by name and its update when players go offline or come online.
 */
package prip.od.client.dokoclient.standings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import prip.od.client.dokoclient.league.TestLobby;

class StandingsPanelTest {

    private static List<String> rows(StandingsPanel list) {
        List<String> rows = new ArrayList<>();
        // Row 0 is skipped; each row is read as name, rating/games and seat label from columns 0,
        // 1 and 3.
        for (int row = 1; row < list.getRowCount(); row++)
            rows.add(list.getCell(0, row).getText() + " " + list.getCell(1, row).getText() + " " + list.getCell(3, row).getText());
        return rows;
    }

    @Test
    void ranksByClassAndSeatAndFollowsAFinishedLeagueGame() throws Exception {
        TestLobby server = new TestLobby("alice");
        server.member("alice", 20, 50, 10, 10, 1);
        server.member("bob", 20, 40, 10, 10, 2);
        server.member("carol", 19, 70, 5, 5, 1);
        // Players come online in the order dave, carol, bob, alice, yet the list shows class 20
        // first by seat, then class 19, then dave, who is not a league member.
        for (String name : new String[] { "dave", "carol", "bob", "alice" }) server.players.call(0, name, "0", "1");
        StandingsPanel list = server.open().getOnlineList();
        assertEquals(List.of("alice 50/10 KL1", "bob 40/10 KL2", "carol 70/5 1L1", "dave 0/0 -"), rows(list));

        // bob gains 30 (40 to 70), alice loses 10 (50 to 40), both reach 11 games, and bob takes
        // seat 1.
        server.leagueGame(20, "bob", 30, "alice", -10, "", 0, "", 0);
        assertEquals(List.of("bob 70/11 KL1", "alice 40/11 KL2", "carol 70/5 1L1", "dave 0/0 -"), rows(list));
        // the seat labels show the trend: up, down
        assertEquals(StandingsPanel.colorLawnGreen, list.getCell(3, 1).getColor());
        assertEquals(StandingsPanel.colorOrangeRed, list.getCell(3, 2).getColor());

        // With sorting enabled, sort() orders the rows by name, so alice comes before bob although
        // bob holds KL1.
        list.setSortEnabled(true);
        list.sort();
        assertEquals(List.of("alice 40/11 KL2", "bob 70/11 KL1", "carol 70/5 1L1", "dave 0/0 -"), rows(list));
        // bob goes offline and anton comes online; anton lands in name order between alice and
        // carol.
        server.players.call(1, "bob");
        server.players.call(0, "anton", "0", "0");
        assertEquals(List.of("alice 40/11 KL2", "anton 0/0 -", "carol 70/5 1L1", "dave 0/0 -"), rows(list));
        server.close();
    }
}
