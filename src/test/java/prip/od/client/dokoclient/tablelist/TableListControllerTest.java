/*
 * Runs the real client against a server socket the test owns. connect() starts OdStandAlone on its
 * own thread, answers its first line, starts a daemon thread that queues every line the client
 * sends into received, and binds the server-side state objects so that their changes are written
 * to the socket as Z lines. Tests share this one connection, client and state in static fields;
 * closeTables() closes every table and clears received after each test, so each test starts with
 * an empty list. waitFor polls a condition because the client applies changes on its own threads.
 */
package prip.od.client.dokoclient.tablelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.event.Event;
import prip.common.net.event.ServerRoot;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.OdStandAlone;
import prip.od.client.dokoclient.liga.LigaRoom;
import prip.od.common.core.TableInfo;
import prip.od.data.client.PlayerStore;
import prip.od.doko.round.Table;
import prip.od.game.achievements.tournament.TableManager;

/**
 * The table list as the program runs it: the client connects to a server played by the test,
 * whose state objects reach it as Z lines; DK and DG lines go the same way.
 */
class TableListControllerTest {

    private static ServerSocket server;
    private static Socket socket;
    private static PrintWriter out;
    /**
     * Filled by the reader thread; nextDk() and the closed-list test consume it.
     */
    private static final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private static final TableManager tables = new TableManager();
    private static final PlayerStore players = new PlayerStore();
    private static final GameContext account = new GameContext();
    private static TableListController list;

    @BeforeAll
    static void connect() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
        // Port 0 picks a free port; the od.server property is set before the client thread starts,
        // so the client can use the address.
        server = new ServerSocket(0);
        System.setProperty("od.server", "127.0.0.1:" + server.getLocalPort());
        DokoConsole.standalone = true;
        DokoConsole.started = false;
        new Thread(OdStandAlone::new).start();
        // Blocks until the client has connected.
        socket = server.accept();
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
        // The client's first line must be ":GS:0", and the reply is written before anything else
        // is sent.
        assertEquals(":GS:0", in.readLine());
        out.println(":GS:0:c1");
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) received.add(line);
            } catch (Exception e) {
                // the socket closed
            }
        });
        // A daemon thread does not keep the JVM alive after the tests; the loop ends when readLine
        // returns null or the socket throws.
        reader.setDaemon(true);
        reader.start();
        // Objects are bound only once the console is running.
        waitFor(() -> DokoConsole.getInstance() != null && DokoConsole.getInstance().getState() == DokoConsole.STATE_RUNNING);

        // Every Z line from a bound object goes out through the socket, as the server would send
        // it.
        Consumer<Message> sink = msg -> out.println(msg.toLine());
        account.setString(GameContext.NAME, "alice");
        account.setInt(GameContext.ACCESS, 1);
        account.setInt(GameContext.GAMES, 12);
        account.setInt(GameContext.TABLE_ID, 7);
        ServerRoot.bind("a", "", account, sink);
        ServerRoot.bind("b", "", tables, sink);
        ServerRoot.bind("d", "", players, sink);
        ServerRoot.bind("i", "", new PlayerDirectory(), sink);
        // alice online makes the title end with "1 Spieler online".
        players.call(0, "alice", "0", "0");
        // The table list needs the table manager and the league to have reached the session before
        // it is shown.
        waitFor(() -> DokoConsole.getSession().getTableManager() != null && DokoConsole.getSession().getLeague() != null);
        SwingUtilities.invokeAndWait(() -> DokoConsole.getInstance().showGameList());
        list = DokoConsole.getInstance().getGameList();
    }

    @AfterAll
    static void disconnect() throws Exception {
        // server stays null when connect() was skipped without a display, and then there is
        // nothing to shut down.
        if (server == null) return;
        SwingUtilities.invokeAndWait(() -> DokoConsole.getInstance().shutdown());
        DokoConsole.started = false;
        socket.close();
        server.close();
    }

    @AfterEach
    void closeTables() throws Exception {
        // A copy is walked, as closing a table may change the manager's list while the loop runs.
        for (Event table : new java.util.ArrayList<>(tables.getList(0))) table.call(0);
        waitFor(() -> rows(0) == 0);
        // Drops lines from this test so the next one sees only its own.
        received.clear();
    }

    @Test
    void listFollowsTheTablesOfTheTableManager() throws Exception {
        tables.callInt(1, 3);
        // Two tables: 7 shows as a league table, and 8 is the one tab 5 holds.
        tables.call(2, "7", "4", "Ligatisch", "xx1", "0");
        tables.call(2, "8", "5", "Starter", "t01", "0");
        tables.getTable(7).setPlayerNames(new String[] {"alice", "bob", "", "", "", ""});
        tables.getTable(7).setCapacity(4);
        // Column 9 counts the non-empty names against the capacity: two of the six names are set
        // and the capacity is 4, which gives "2/4".
        waitFor(() -> rows(0) == 2 && "bob".equals(cell(0, 0, 4)) && "2/4".equals(cell(0, 0, 9)));
        assertEquals("Alle Tische (2)", list.getWindow().getTabs().getTitleAt(0));
        assertEquals("Ligatische (1)", list.getWindow().getTabs().getTitleAt(1));
        assertEquals("Offene/Freunde Tische (1)", list.getWindow().getTabs().getTitleAt(5));
        assertEquals("OD Tischwahl - Alle Tische -  (insgesamt 2 Spieler an 2 Tischen, 1 Zuschauer) - 1 Spieler online",
            list.getWindow().getTitle());
        select(0);
        // Selecting the row fills the info pane with the table's number and name.
        waitFor(() -> infoText().contains("T7") && infoText().contains("Ligatisch"));

        // a tab shows its kind only; a closed table leaves the list
        SwingUtilities.invokeAndWait(() -> list.getWindow().getTabs().setSelectedIndex(5));
        assertEquals(1, rows(5));
        assertEquals(8, cell(5, 0, 1));
        // Closing table 8 on the server removes its row from tab 5.
        tables.getTable(8).call(0);
        waitFor(() -> rows(5) == 0);
        // Tab 0 is selected again so later tests' select() works on the full list.
        SwingUtilities.invokeAndWait(() -> list.getWindow().getTabs().setSelectedIndex(0));
    }

    @Test
    void joinOpensTheRoomOrShowsTheRefusal() throws Exception {
        tables.call(2, "7", "4", "Ligatisch", "xx1", "0");
        waitFor(() -> rows(0) == 1);
        select(0);
        SwingUtilities.invokeAndWait(() -> list.joinSelectedTable());
        // Joining the selected table sends its id.
        assertEquals(":DK:JoinTable:7", nextDk());

        // A join refusal with code -3 shows the text in the info pane and opens no room.
        out.println(":DK:JoinedTable:-3");
        waitFor(() -> infoText().contains("Dieser Tisch wurde aufgelöst."));
        assertEquals(null, list.getRoom());

        // For a successful join, the game and a table info named "7" are bound and alice is seated
        // before the join reply arrives.
        TableInfo info = new TableInfo();
        info.setInt(0, 7);
        ServerRoot.bind("f", "", new Table(), msg -> out.println(msg.toLine()));
        ServerRoot.bind("h", "7", info, msg -> out.println(msg.toLine()));
        info.call(2, "0", "6", "0", "alice");
        out.println(":DK:JoinedTable:0:7:1");
        // Joining opens a LigaRoom and hides the list window; leaving shows the list again.
        waitFor(() -> list.getRoom() instanceof LigaRoom && !list.getWindow().isVisible());
        assertEquals(4, list.getMode());

        out.println(":DK:YouLeave");
        waitFor(() -> list.getRoom() == null && list.getWindow().isVisible());
        assertEquals(3, list.getMode());
    }

    @Test
    void autoJoinSendsTheSelectedTableOrNoneInJoinMode1() throws Exception {
        tables.call(2, "9", "1", "Offen", "o00", "0");
        waitFor(() -> rows(0) == 1);
        select(0);
        SwingUtilities.invokeAndWait(() -> list.autoJoinTable());
        // With a row selected, auto-join sends that table's id.
        assertEquals(":DK:AutoJoinTable:9", nextDk());

        // Without access and with join mode 1, auto-join sends no table id; the waitFor makes sure
        // the client has seen both changes first.
        account.setInt(GameContext.ACCESS, 0);
        account.getSettings().setInt(GameContext.Settings.JOIN_MODE, 1);
        waitFor(() -> !DokoConsole.getSession().isLigaPlayer()
            && DokoConsole.getSession().getGameContext().getPreferences().getJoinMode() == 1);
        SwingUtilities.invokeAndWait(() -> list.autoJoinTable());
        assertEquals(":DK:AutoJoinTable", nextDk());
        // Restores the shared account for the tests that follow.
        account.setInt(GameContext.ACCESS, 1);
        account.getSettings().setInt(GameContext.Settings.JOIN_MODE, 0);
        waitFor(() -> DokoConsole.getSession().isLigaPlayer());
    }

    @Test
    void friendsOnlyAnswerAsksToKnock() throws Exception {
        tables.call(2, "7", "1", "Offen", "t01", "0");
        waitFor(() -> rows(0) == 1);
        // The refusal -8 for table 7 opens a question; answering yes sends the knock for that
        // table.
        out.println(":DK:JoinedTable:-8:7");
        click("Ja, Anklopfen");
        assertEquals(":DK:TableAnklopfen:7", nextDk());
    }

    @Test
    void openTableForFriendsSendsTheAnswersInOrder() throws Exception {
        // invokeLater returns at once, so the test can go on to click in the dialog the call
        // opens.
        SwingUtilities.invokeLater(() -> list.openCreateTableDialog());
        click("Nur Freunde");
        click("24er Liste, 1 Pflichtsolo");
        click("Ohne Neunen");
        click("Weiter");
        click("6 Spieler");
        // The choices made in the dialog are sent in this order as a single line.
        assertEquals(":DK:OpenTableFreunde:1:8:1:0:0:0:2", nextDk());
    }

    @Test
    void playerListChangeRefreshesTheOnlineCount() throws Exception {
        players.call(0, "bob", "0", "0");
        // The DG lines tell the client the player list changed; a leading minus reports a player
        // who left.
        out.println(":DG:upd:bob");
        waitFor(() -> list.getWindow().getTitle().endsWith(" - 2 Spieler online"));
        players.call(1, "bob");
        out.println(":DG:upd:-bob");
        waitFor(() -> list.getWindow().getTitle().endsWith(" - 1 Spieler online"));
    }

    @Test
    void aClosedListNoLongerFollowsTheTables() throws Exception {
        // A second controller whose window is closed must not react to later table changes with a
        // ClientError line.
        SwingUtilities.invokeAndWait(() -> new TableListController().closeWindow());
        tables.call(2, "7", "4", "Ligatisch", "xx1", "0");
        waitFor(() -> rows(0) == 1);
        // Reads lines until none arrives for 500 ms.
        for (String line; (line = received.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertFalse(line.startsWith(":CS:ClientError"), line);
        }
    }

    private static JTable table(int tab) {
        // Each tab's component is a scroll pane whose view is the tab's table.
        return (JTable) ((JScrollPane) list.getWindow().getTabs().getComponentAt(tab)).getViewport().getView();
    }

    private static int rows(int tab) {
        // -1 when the tab has no view, so waiting conditions can be checked without an exception.
        return table(tab) == null ? -1 : table(tab).getRowCount();
    }

    private static Object cell(int tab, int row, int column) {
        // null while the row does not exist yet, for the same reason.
        return rows(tab) > row ? table(tab).getValueAt(row, column) : null;
    }

    private static void select(int row) throws Exception {
        // Selects the row in the tab currently selected.
        SwingUtilities.invokeAndWait(() -> table(list.getWindow().getTabs().getSelectedIndex()).setRowSelectionInterval(row, row));
    }

    private static String infoText() {
        try {
            // The first editor pane found in the window is taken as the info pane.
            javax.swing.text.Document doc = find(list.getWindow(), JEditorPane.class, null).getDocument();
            return doc.getText(0, doc.getLength());
        } catch (javax.swing.text.BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next DK line the client sent. */
    private static String nextDk() throws InterruptedException {
        // Waits up to 10 s for each line, skipping lines that are not DK; null if none comes in
        // time.
        for (String line; (line = received.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (line.startsWith(":DK:")) return line;
        }
        return null;
    }

    /** Clicks the enabled button or box with the text in a window on screen, once one shows it. */
    private static void click(String text) throws Exception {
        // A one-element array lets the lambda hand back the button it found.
        AbstractButton[] found = new AbstractButton[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && (found[0] = find(w, AbstractButton.class, text)) != null && found[0].isEnabled()) return true;
            }
            return false;
        });
        // The click runs later on the event thread, so a dialog it opens does not block the test.
        SwingUtilities.invokeLater(found[0]::doClick);
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // Depth-first: the first match in component order wins; when text is given, the type
            // must be an AbstractButton, as the cast assumes.
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) return type.cast(child);
            if (child instanceof Container) {
                T inner = find((Container) child, type, text);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times 50 ms, about 10 s, then asserts once more, so a condition never
        // met fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
