package prip.common.net;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.stub.StandInServer;

class TcpClientTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    private String next() throws InterruptedException {
        String e = events.poll(10, TimeUnit.SECONDS);
        assertNotNull(e, "no event within 10 s");
        return e;
    }

    @Test
    void logsInReceivesAndLogsInAgainAfterTheLineDrops() throws Exception {
        StandInServer server = new StandInServer(0).start();
        TcpClient client = new TcpClient();
        client.addListener(new TcpClientListener() {
            public void stateChanged(TcpClient c, int oldState, int newState) { }
            public void loggedIn(TcpClient c) { events.add("loggedIn"); }
            public void loginConfirmed(TcpClient c) { events.add("loginConfirmed"); }
            public void messageReceived(TcpClient c, Message m) { events.add(m.toLine()); }
        });
        try {
            client.connect("127.0.0.1", server.getPort());
            assertEquals("loggedIn", next());
            assertTrue(client.isReady());

            client.sendLine(":CS:LoginRequest:niemand:x");
            assertEquals(":CS:LoginDenied:AccountUnknown", next());

            server.dropConnections();
            // The re-login names the session and the one line received, so it does not come again.
            assertEquals("loginConfirmed", next());
            assertNull(events.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            client.stop();
            server.close();
        }
    }
}
