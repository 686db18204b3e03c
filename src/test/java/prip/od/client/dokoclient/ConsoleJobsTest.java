/*
 * The test thread acts as the server on a local socket, and the client program runs on its own
 * thread in the same JVM. The connection streams, the account and the console are static fields
 * shared by all tests, and accept replaces the streams whenever the client connects again. Tests
 * run by method name so that later ones rely on the state earlier ones leave, and each one ends
 * with alice logged in. Dialogs are found by walking every open window and are answered by setting
 * the value of their option pane.
 */
package prip.od.client.dokoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import prip.od.b.achievements.GameContext;
import prip.stub.VersionFile;

/**
 * The standalone program logged in against a server played by the test: the account's notices,
 * a lost connection, logouts, error reports, the watchdog and the update check. By name, so that
 * the watchdog is tried after the logouts.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class ConsoleJobsTest {

    /**
     * OK_OPTION, the answer that accepts a notice.
     */
    private static final int OK = JOptionPane.OK_OPTION;
    /**
     * Stays open across tests, because after a drop or logout the client connects again to the
     * same port.
     */
    private static ServerSocket server;
    private static Socket socket;
    private static BufferedReader in;
    private static PrintWriter out;
    /**
     * The server's account object for alice, replaced at each login, through which the tests send
     * account notices.
     */
    private static GameContext account;
    private static DokoConsole console;

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
        // Port 0 lets the system pick a free port, which is then passed to the client.
        server = new ServerSocket(0);
        // The accept timeout makes a client that never connects fail within 10 seconds instead of
        // hanging the run.
        server.setSoTimeout(10_000);
        System.setProperty("od.server", "127.0.0.1:" + server.getLocalPort());
        // The standalone flag is set before OdStandAlone is built, so the program starts as a
        // standalone application.
        DokoConsole.standalone = true;
        // The program starts on its own thread so this thread stays free to serve the connection.
        new Thread(OdStandAlone::new).start();
        // connect waits until the instance and its login panel exist, so getInstance is called
        // only after it.
        connect();
        console = DokoConsole.getInstance();
        login();
    }

    @AfterAll
    static void stop() throws Exception {
        // console stays null when the headless assumption aborted the setup, and then there is
        // nothing to shut down.
        if (console == null) return;
        console.shutdown();
        ((Window) console.getCanvas()).dispose();
        server.close();
    }

    @Test
    void accountNoticesAreShownAndAnswered() throws Exception {
        // Call 50 shows a knock notice for table 1001; letting bob in sends a chat command.
        account.call(50, "1001", "bob");
        answer(pane("hat angeklopft"), "Ja, Hereinlassen");
        assertEquals(":DK:Chat:/einlass bob", next());
        // Call 51 makes the client ask to join table 1001.
        account.call(51, "1001");
        assertEquals(":DK:JoinTable:1001", next());
        account.getStats().call(2, "40");
        answer(pane("Ab OD$120-Tischen"), OK);
        account.getStats().call(3);
        JOptionPane pass = pane("Liga-Pass");
        // The check box is ticked on the event thread before the pane is answered, so the chosen
        // setting is sent along.
        SwingUtilities.invokeAndWait(() -> ((JCheckBox) find(pass, c -> c instanceof JCheckBox)).setSelected(true));
        answer(pass, OK);
        assertEquals(":ZKC:-1:0:1", next());   // the account's settings (sub-event 3) go back to the server
        // The time lies a minute ahead, so the notice shows the account as still locked.
        account.call(3, String.valueOf(System.currentTimeMillis() + 60_000));
        answer(pane("noch gesperrt bis"), OK);
        account.call(2, "2", "1", "1", "Bitte sachlich bleiben.");
        answer(pane("Bitte sachlich bleiben."), "Verstanden und akzeptiert");
        assertEquals(":CS:verstossacc:1", next());
        // the replay shows the last notice again; the league pass stays hidden
        SwingUtilities.invokeLater(DokoConsole.getSession().getEventHandler()::refreshState);
        answer(pane("Bitte sachlich bleiben."), "Verstanden und akzeptiert");
        assertEquals(":CS:verstossacc:1", next());
    }

    @Test
    void aLostConnectionShowsTheDialogUntilTheReLogin() throws Exception {
        // Closing the socket drops the connection, and the client connects again with a line that
        // starts with :GS:1:c1:.
        socket.close();
        accept();
        assertTrue(next().startsWith(":GS:1:c1:"));
        waitFor(() -> showing("OD - Verbindung abgebrochen"));
        // A life signal from the server ends the reconnect and closes the dialog.
        out.println(":GS:2");
        // The account's sink writes to the current out, so this value goes over the new
        // connection.
        account.setString(GameContext.GAMES, "131");   // missed while away, sent again
        waitFor(() -> !showing("OD - Verbindung abgebrochen") && DokoConsole.getSession().getAccount().getGameCount() == 131);
    }

    @Test
    void logoutsLeadBackToAFreshLoginPanel() throws Exception {
        // Two logouts start on the client and send a request, and two come as server lines; each
        // one must lead to a new login panel.
        for (String order : new String[] { "account call 0", "violation notice refused", ":GS:1", ":GS:3" }) {
            LoginPanel old = console.getLoginPanel();
            if (order.startsWith(":")) {
                out.println(order);
            } else {
                if (order.startsWith("violation")) {
                    account.call(2, "2", "1", "1", "Bitte sachlich bleiben.");
                    // Closing the violation notice without accepting it counts as a refusal and
                    // asks for a new login.
                    answer(pane("Bitte sachlich bleiben."), JOptionPane.CLOSED_OPTION);
                    answer(pane("Bitte logge Dich erneut ein."), OK);
                } else {
                    account.call(0);
                }
                assertEquals(":CS:LogoutRequest", next());
            }
            // Once logged out, the client connects again, which connect accepts and answers with a
            // fresh handshake.
            connect();
            assertNotSame(old, console.getLoginPanel());
            login();
        }
    }

    @Test
    void errorReportsStopAtSeven() throws Exception {
        // The counter is static, so it is reset to 0 to make the count start here whatever ran
        // before.
        Field count = DokoConsole.class.getDeclaredField("errorCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        for (int i = 0; i < 10; i++) console.reportError("Test" + i, new IllegalStateException("kaputt"));
        // Of ten reports the first six go out in full and the seventh states that the limit is
        // reached.
        for (int i = 0; i < 6; i++) assertTrue(next().startsWith(":CS:ClientError:[alice/1.45/" + System.getProperty("java.version") + "/Test" + i + "]"));
        assertTrue(next().contains("/Maximale Anzahl Fehlermeldungen erreicht, keine weiteren werden gesendet]"));
        // The next line is the poll, which shows that reports 8 to 10 were not sent.
        console.sendPoll("ja");
        assertEquals(":CS:Umfrage:ja", next());
    }

    @Test
    void theWatchdogReportsAMessageHandledTooLongOnce() throws Exception {
        // A last message time 16 seconds back makes the watchdog treat the current message as
        // handled too long.
        console.lastMessageTime = new Date(System.currentTimeMillis() - 16_000);
        assertTrue(next().matches(":CS:ClientError:\\[alice/1\\.45a/.*/TimeOut\\] CurrentSM \\\\: .*"));
        waitFor(() -> showing("OD - Interner Fehler"));
        // The wait gives the watchdog time to check again; since the next line is the poll, it did
        // not send a second report.
        Thread.sleep(2500);
        console.lastMessageTime = new Date(0);
        console.sendPoll("ja");
        assertEquals(":CS:Umfrage:ja", next());
    }

    @Test
    void theRulesPageThatCannotBeReadNamesItsAddress() throws Exception {
        // The help menu is built into a fresh menu, and its second item opens the rules page.
        JMenu menu = new JMenu();
        new HelpMenuBuilder().build(menu);
        SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
        // The rules page cannot be loaded here, so the page shown must say that it could not be
        // reached.
        waitFor(() -> find(null, c -> c instanceof JEditorPane && c.isShowing()
            && ((JEditorPane) c).getText().contains("nicht erreichbar")) != null);
    }

    @Test
    void theUpdateCheckAsksForANewerVersion() throws Exception {
        // Port 0 lets the version file server pick a free port, which then goes into the update
        // URL.
        System.setProperty("doko.stub.versionPort", "0");
        HttpServer http = VersionFile.start();
        try {
            System.setProperty("od.updateUrl", "http://127.0.0.1:" + http.getAddress().getPort() + "/version.txt");
            // start returns true here, and the dialog below then offers version 1.46.
            assertTrue(new UpdateChecker().start());
            answer(pane("Es ist eine neue Version (1.46) des Spiels vorhanden."), JOptionPane.NO_OPTION);
        } finally {
            // The HTTP server is stopped even when the check fails, so it does not outlive the
            // test.
            http.stop(0);
        }
    }

    /** Takes the client's connection and answers its first login. */
    private static void connect() throws Exception {
        // Accepts the client's connection and answers its handshake, then waits until the login
        // panel reaches state 3.
        accept();
        assertEquals(":GS:0", next());
        out.println(":GS:0:c1");
        assertTrue(next().startsWith(":CS:ClientAgent:App"));
        assertEquals(":CS:ClientVersion:1.45", next());
        waitFor(() -> DokoConsole.getInstance() != null && DokoConsole.getInstance().getLoginPanel() != null
            && DokoConsole.getInstance().getLoginPanel().getPanelState() == 3);
    }

    private static void accept() throws Exception {
        socket = server.accept();
        // The read timeout makes next fail after 10 seconds when the client sends nothing.
        socket.setSoTimeout(10_000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        // Auto-flush sends each println at once, so the client sees each line as it is written.
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    /** Logs alice in. */
    private static void login() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The fields and the submit are set together on the event thread so the panel and the
            // request agree.
            console.getLoginPanel().nameField.setText("alice");
            console.getLoginPanel().passwordField.setText("secret");
            console.submitLogin("alice", "secret");
        });
        assertEquals(":CS:LoginRequest:alice:secret", next());
        // the sink writes to the connection of the moment: after a re-login the state goes on there
        account = DokoConsoleTest.answerLogin(console, m -> out.println(m.toLine()));
    }

    /** The client's next line, life signals left out. */
    private static String next() throws Exception {
        // Lines equal to ":GS:2" are skipped; a null at end of stream is returned as it is.
        for (String line = in.readLine(); ; line = in.readLine()) if (!":GS:2".equals(line)) return line;
    }

    /** The showing option pane with a label that holds the text. */
    private static JOptionPane pane(String text) throws Exception {
        // A one-element array lets the lambda hand the pane it found back out.
        JOptionPane[] pane = new JOptionPane[1];
        waitFor(() -> {
            Component label = find(null, c -> c instanceof JLabel && c.isShowing() && ((JLabel) c).getText() != null
                && ((JLabel) c).getText().contains(text));
            // The label is only part of the pane, so its JOptionPane ancestor is looked up; none
            // means keep waiting.
            pane[0] = label == null ? null : (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, label);
            return pane[0] != null;
        });
        return pane[0];
    }

    private static void answer(JOptionPane pane, Object value) throws Exception {
        // Setting the value of a pane shown in a dialog closes that dialog and gives the value to
        // the code that waits for the answer.
        SwingUtilities.invokeAndWait(() -> pane.setValue(value));
    }

    private static boolean showing(String title) {
        return find(null, c -> c instanceof JDialog && c.isShowing() && title.equals(((JDialog) c).getTitle())) != null;
    }

    /** The first component below the container (null: every window) that matches. */
    private static Component find(Container in, Predicate<Component> match) {
        // Searches depth-first, parents before children, and returns the first match.
        for (Component c : in == null ? Window.getWindows() : in.getComponents()) {
            if (match.test(c)) return c;
            Component found = c instanceof Container ? find((Container) c, match) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries at 50 ms, about 10 seconds; the condition is checked once more so a
        // timeout fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
