/*
 * Starts the standalone program against a socket the test serves and walks through its login
 * answers up to the lobby. Names that break the local rules are refused on the panel without a
 * line to the server, and the server's denials and queue answer appear as panel messages.
 * answerLogin builds the replicated server state of a good login and is also used by
 * ConsoleJobsTest, with its own sink.
 */
package prip.od.client.dokoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.event.ServerRoot;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.data.client.PlayerStore;
import prip.od.game.achievements.tournament.TableManager;

/** The standalone program against a server played by the test, on this machine. */
class DokoConsoleTest {

    private BufferedReader in;
    private PrintWriter out;

    @Test
    void startsConnectsAndShowsEachLoginAnswer() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the client needs a display");
        // Port 0 picks a free port, and try-with-resources closes the server and socket when the
        // test ends.
        try (ServerSocket server = new ServerSocket(0)) {
            System.setProperty("od.server", "127.0.0.1:" + server.getLocalPort());
            DokoConsole.standalone = true;
            new Thread(OdStandAlone::new).start();
            try (Socket socket = server.accept()) {
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                out = new PrintWriter(socket.getOutputStream(), true);
                // The handshake: the client announces itself, the server answers with its id, then
                // the client sends agent and version.
                assertEquals(":GS:0", in.readLine());
                out.println(":GS:0:c1");
                assertTrue(in.readLine().startsWith(":CS:ClientAgent:App"));
                assertEquals(":CS:ClientVersion:1.45", in.readLine());
                DokoConsole console = DokoConsole.getInstance();
                LoginPanel panel = console.getLoginPanel();
                // the resources load with progress up to the login
                waitFor(() -> panel.getPanelState() == 3 && DokoConsole.getResources().getLoadProgress("initLoad") == 100);

                // None of the four refused names sends a line, because the next line read must be
                // alice's request.
                login(console, "ab", "pw");
                waitFor(() -> shows(panel, "Name ist zu kurz. Mindestens 3 Zeichen."));
                login(console, "abcdefghijklm", "pw");
                waitFor(() -> shows(panel, "Name ist zu lang. Maximal 12 Zeichen."));
                login(console, "ab-cd", "pw");
                waitFor(() -> shows(panel, "Name darf nur aus Zahlen und Buchstaben bestehen."));
                login(console, "TheAdmin", "pw");
                waitFor(() -> shows(panel, "Der Username enthält ungültige Wörter."));

                login(console, "alice", "wrong");
                assertEquals(":CS:LoginRequest:alice:wrong", in.readLine());
                out.println(":CS:LoginDenied:WrongPW");
                waitFor(() -> shows(panel, "Falsches Passwort. Groß- und Kleinscheibung beachten!"));
                login(console, "nobody", "pw");
                assertEquals(":CS:LoginRequest:nobody:pw", in.readLine());
                out.println(":CS:LoginDenied:AccountUnknown");
                waitFor(() -> shows(panel, "Unbekannter Accountname"));
                login(console, "alice", "secret");
                assertEquals(":CS:LoginRequest:alice:secret", in.readLine());
                // A queue answer with position 3 and 150, shown as a waiting time of about 3
                // minutes.
                out.println(":CS:LoginQueue:3:150");
                waitFor(() -> shows(panel, "Warteschlange: Position 3, Wartezeit ca. 3 min"));

                answerLogin(console, m -> out.println(m.toLine()));
                assertEquals("alice", console.getPlayerName());
            }
        }
    }

    /** A good login of alice: the state the server replicates, then the account's call 1 opens the lobby. */
    static GameContext answerLogin(DokoConsole console, Consumer<Message> sink) throws Exception {
        GameContext account = new GameContext();
        account.setString(GameContext.NAME, "alice");
        ServerRoot.bind("d", "", new PlayerStore(), sink);
        ServerRoot.bind("b", "", new TableManager(), sink);
        ServerRoot.bind("i", "", new PlayerDirectory(), sink);
        // The account is bound after the other three, so their state has already reached the
        // client when the lobby opens.
        ServerRoot.bind("a", "", account, sink);
        account.call(1);
        waitFor(() -> console.getLobbyPanel() != null && console.getLobbyPanel().isShowing());
        return account;
    }

    private static void login(DokoConsole console, String name, String password) throws Exception {
        // Sets the fields and submits on the event thread, as the login button would.
        SwingUtilities.invokeAndWait(() -> {
            console.getLoginPanel().nameField.setText(name);
            console.getLoginPanel().passwordField.setText(password);
            console.submitLogin(name, password);
        });
    }

    private static boolean shows(Container c, String text) {
        for (Component child : c.getComponents()) {
            // Compares the label text exactly, so a label holding more text does not match.
            if (child instanceof JLabel && text.equals(((JLabel) child).getText())) return true;
            if (child instanceof Container && shows((Container) child, text)) return true;
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries at 50 ms, about 10 seconds, with a final check that fails the test on
        // timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }
}
