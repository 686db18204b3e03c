package prip.common.net;

import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.stub.StandInServer;

class TcpClientTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> bobsEvents = new LinkedBlockingQueue<>();

    private static String next(BlockingQueue<String> events) {
        try {
            String e = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(e, "no event within 10 s");
            return e;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Takes events up to the first that ends with the text. */
    private static void skipTo(BlockingQueue<String> events, String end) {
        while (!next(events).endsWith(end)) { }
    }

    /** A client of the server; whenCut runs on its own thread when its line is lost, before it connects again. */
    private static TcpClient connect(StandInServer server, BlockingQueue<String> events, Runnable whenCut) {
        TcpClient client = new TcpClient();
        client.addListener(new TcpClientListener() {
            public void stateChanged(TcpClient c, int oldState, int newState) {
                if (oldState == TcpClient.STATE_CONNECTED && newState == TcpClient.STATE_CONNECTING) whenCut.run();
            }
            public void loggedIn(TcpClient c) { events.add("loggedIn"); }
            public void loginConfirmed(TcpClient c) { events.add("loginConfirmed"); }
            public void messageReceived(TcpClient c, Message m) { events.add(m.toLine()); }
        });
        client.connect("127.0.0.1", server.getPort());
        return client;
    }

    @Test
    void logsInAndGetsWhatWasSentWhileItsLineWasDown() throws Exception {
        StandInServer server = new StandInServer(0).start();
        TcpClient bob = connect(server, bobsEvents, () -> { });
        TcpClient client = connect(server, events, () -> {
            // the line is down and the client not back yet: another session chats in the lobby
            bob.sendLine(":CT:PblcBrdcst:Hallo");
            skipTo(bobsEvents, "Hallo");
        });
        try {
            assertEquals("loggedIn", next(events));
            assertTrue(client.isReady());
            client.sendLine(":CS:LoginRequest:niemand:x");
            assertEquals(":CS:LoginDenied:AccountUnknown", next(events));
            client.sendLine(":CS:LoginRequest:alice:secret");
            skipTo(bobsEvents, "loggedIn");
            bob.sendLine(":CS:LoginRequest:bob:geheim");
            while (events.poll(500, TimeUnit.MILLISECONDS) != null) { }   // all sent so far has come

            client.socket.close();
            // The re-login names the session and the count of lines received: only the chat line comes.
            assertEquals("loginConfirmed", next(events));
            assertTrue(next(events).endsWith("Hallo"));
            assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            client.stop();
            bob.stop();
            server.close();
        }
    }

    @Test
    void theOldSocketIsClosedBeforeTheClientConnectsAgain() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            TcpClient client = new TcpClient();
            client.connect("127.0.0.1", server.getLocalPort());
            try (Socket first = server.accept(); Socket second = connectAgain(server, first)) {
                first.setSoTimeout(5000);
                while (first.getInputStream().read() != -1) { }   // the end of the old line, not a timeout
            } finally {
                client.stop();
            }
        }
    }

    /** Sends the client a line it can't read, which ends its line, and takes its next connection. */
    private static Socket connectAgain(ServerSocket server, Socket first) throws Exception {
        new PrintWriter(first.getOutputStream(), true).println("kein Befehl");
        return server.accept();
    }
}
