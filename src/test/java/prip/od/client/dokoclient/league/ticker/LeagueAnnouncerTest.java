/*
 * Checks the ticker news the lobby makes when a league game ends. Each test sets up members on a
 * TestLobby, opens the lobby, reports one or more games through leagueGame and then compares the
 * queued LeagueNewsEntry texts, each prefixed with its priority. Other entry kinds in the queue,
 * such as intro and tips, are filtered out by news().
 */
package prip.od.client.dokoclient.league.ticker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import prip.od.b.achievements.PlayerDirectory;
import prip.od.client.dokoclient.league.TestLobby;

/** The news the announcer makes from a finished league game (21/5), one kind per test. */
class LeagueAnnouncerTest {

    /**
     * JUnit creates a new instance for each test method, so every test gets its own TestLobby and
     * console.
     */
    private final TestLobby server;

    LeagueAnnouncerTest() throws Exception {
        server = new TestLobby("alice");
    }

    /**
     * Stops the lobby opened by the test.
     */
    @AfterEach
    void close() {
        server.close();
    }

    /** The league news queued, each as "priority text". */
    private List<String> news() {
        List<String> texts = new ArrayList<>();
        RuleList queue = server.lobby.getTickerQueue();
        // The loop holds the entries list's monitor, so code that changes the list while
        // synchronizing on it cannot do so mid-walk.
        synchronized (queue.entries) {
            for (TickerEntry entry : queue.entries)
                if (entry instanceof LeagueNewsEntry) texts.add(entry.getPriority() + " " + entry.getText());
        }
        return texts;
    }

    @Test
    void welcomesTheFirstGameOfTheSeasonAndOfTheMonth() throws Exception {
        // neu has no games at all (first of the season), back has 9 this season but none this
        // month (first of the month), and old has both, so old gets no welcome.
        server.member("neu", 1, 0, 0, 0, 0);
        server.member("back", 1, 0, 0, 9, 0);
        server.member("old", 1, 0, 4, 9, 0);
        server.open();
        server.leagueGame(1, "neu", 3, "back", 1, "old", -4, "", 0);
        // nothing of the kind on the first two days of a month
        assertEquals(new Date().getDate() <= 2 ? List.of() : List.of(
            "1 neu hat soeben ihr/sein erstes Saisonspiel absolviert! Willkommen in der Liga und Gut Blatt, neu",
            "1 back hat soeben ihr/sein erstes Monatsspiel absolviert! Willkommen zur\u00fcck und Gut Blatt, back"), news());
    }

    @Test
    void announcesTheFirstAndEveryHundredthPlayerToReachTheQuota() throws Exception {
        // At 199 games one more game reaches the 200 quota, making first the first player this
        // month to do so.
        server.member("first", 1, 0, 199, 199, 0);
        server.open();
        server.leagueGame(1, "first", 1, "", 0, "", 0, "", 0);
        assertEquals(1, news().size());
        // The hour count is not fixed by the test, so it is matched with \d+.
        assertTrue(news().get(0).matches("3 Nach \\d+ Stunden absolvierte first als erster Spieler in diesem Monat seine 200 Pflichtspiele."));
        // With first, 97 members already at 200 make 98; second becomes the 99th (no news, still
        // one entry) and hundredth the 100th, which is announced.
        for (int i = 0; i < 97; i++) server.member("p" + i, 1, 0, 200, 200, 0);
        server.member("second", 1, 0, 199, 199, 0);
        server.member("hundredth", 1, 0, 199, 199, 0);
        server.leagueGame(1, "second", 1, "", 0, "", 0, "", 0);
        assertEquals(1, news().size());
        server.leagueGame(1, "hundredth", 1, "", 0, "", 0, "", 0);
        assertEquals("2 hundredth hat soeben die geforderten 200 Pflichtspiele absolviert. Damit haben in diesem Monat"
            + " bereits 100 Spieler ihre Pflichtspiele komplettiert.", news().get(1));
    }

    @Test
    void announcesSoloWinsOfTwentyOnePointsAndMore() throws Exception {
        server.member("anna", 1, 0, 5, 50, 0);
        server.member("ben", 1, 0, 5, 50, 0);
        server.open();
        // Only anna's 21 points reach the threshold; ben's 20 give no news.
        server.leagueGame(1, "anna", 21, "ben", 20, "", 0, "", 0);
        assertEquals(List.of("1 anna hat in einem Ligaspiel ein Solo gewonnen und 21 Punkte erhalten. Gl\u00fcckwunsch!"), news());
    }

    @Test
    void announcesEachHundredThousandSeasonGamesButNotANewSeason() throws Exception {
        // At 99999 the next game reaches 100000 and is announced.
        server.league.setInt(PlayerDirectory.SEASON_GAMES, 99999);
        server.open();
        server.leagueGame(1, "", 0, "", 0, "", 0, "", 0);
        assertEquals(List.of("2 Soeben wurde die Marke von 100.000 Saisonspielen in der Liga erreicht!"), news());
        // A drop to 10, as at a new season, makes no news, so the count stays 1.
        server.league.setInt(PlayerDirectory.SEASON_GAMES, 10);
        server.leagueGame(1, "", 0, "", 0, "", 0, "", 0);
        assertEquals(1, news().size());
    }

    @Test
    void announcesANewLeaderWithAtLeast150Games() throws Exception {
        // In class 20 jaeger (seat 2, 149 games) passes koenig and reaches 150 games with this
        // one; in class 18 dritter passes zweiter with only 100 games, so only the class 20 change
        // is announced.
        server.member("koenig", 20, 100, 160, 160, 1);
        server.member("jaeger", 20, 90, 149, 149, 2);
        server.member("zweiter", 18, 100, 100, 100, 1);
        server.member("dritter", 18, 90, 100, 100, 2);
        server.open();
        server.leagueGame(20, "jaeger", 20, "koenig", -10, "", 0, "", 0);
        server.leagueGame(18, "dritter", 20, "zweiter", -10, "", 0, "", 0);
        assertEquals(List.of("3 jaeger hat sich in der Tabelle der K\u00f6nigsliga an koenig vorbeigeschoben und ist aktuell"
            + " der neue Spitzenreiter auf Platz 1 (KL1)."), news());
    }
}
