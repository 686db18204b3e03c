package prip.stub;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.TcpClientListener;
import prip.common.net.event.ClientEventListener;
import prip.common.net.event.Event;
import prip.common.net.event.EventDispatcher;
import prip.common.net.event.EventHandlerBase;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.data.client.PlayerStore;
import prip.od.shared.model.Tournament;

/** The stand-in against the client's own connection and state classes (accounts: stubs/accounts.txt). */
class StandInServerTest {

    private StandInServer server;
    private final List<Client> clients = new ArrayList<>();

    /** A client: its connection, its state objects fed by the Z lines, its other lines and the account's calls. */
    class Client implements TcpClientListener, ClientEventListener {
        final TcpClient tcp = new TcpClient();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final EventDispatcher dispatcher = new EventDispatcher();
        final EventHandlerBase state = new EventHandlerBase(dispatcher) {
            @Override
            protected void onEventCreated(String key) {
                if (key.equals("a")) getEvent("a").addListener(Client.this);
            }
        };
        final CountDownLatch ready = new CountDownLatch(1);

        Client(String name, String password) throws InterruptedException {
            clients.add(this);
            tcp.addListener(this);
            tcp.connect("127.0.0.1", server.getPort());
            assertTrue(ready.await(10, TimeUnit.SECONDS));
            send(":CS:LoginRequest:" + name + ":" + password);
        }

        void send(String line) {
            tcp.sendMessage(msg(line));
        }

        /** The next line starting with the prefix; the account's calls come as "account call n data". */
        String next(String prefix) throws InterruptedException {
            for (String line; ; ) {
                line = lines.poll(10, TimeUnit.SECONDS);
                assertNotNull(line, "no " + prefix + " within 10 s");
                if (line.startsWith(prefix)) return line;
            }
        }

        public void stateChanged(TcpClient c, int oldState, int newState) {
            if (newState == TcpClient.STATE_CLOSED) lines.add("closed");
        }
        public void loggedIn(TcpClient c) { ready.countDown(); }
        public void loginConfirmed(TcpClient c) { }
        public void messageReceived(TcpClient c, Message m) {
            if (m.getType().equals("Z")) dispatcher.dispatch(m);
            else lines.add(m.toLine());
        }
        public void onEvent(Event source, Event target, int code, String[] data) {
            if (target == source && code >= 0) lines.add("account call " + code + " " + String.join(" ", data));
        }
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty("doko.stub.maxLogins");
        for (Client c : clients) c.tcp.stop();
        server.close();
    }

    @Test
    void loginAnswersFromTheAccountsAndTheLobbyStateAfterIt() throws Exception {
        server = new StandInServer(0).start();
        Client c = new Client("alice", "falsch");
        assertEquals(":CS:LoginDenied:WrongPW", c.next(""));
        c.send(":CS:LoginRequest:niemand:x");
        assertEquals(":CS:LoginDenied:AccountUnknown", c.next(""));
        c.send(":CS:LoginRequest:erik:frost");
        assertEquals(":CS:LoginDenied:FrozenAccount", c.next(""));
        c.send(":CS:LoginRequest:Alice:secret");
        assertEquals("account call 1 ", c.next(""));
        GameContext account = (GameContext) c.state.getEvent("a");
        assertEquals("alice", account.getAccountName());
        assertEquals(2400, account.getWins());
        assertNotNull(((PlayerStore) c.state.getEvent("d")).findRecord("alice"));
        assertEquals(41, ((PlayerDirectory) c.state.getEvent("i")).getClassInfo("alice").getRating());
        assertNotNull(c.state.getEvent("b"));
        assertEquals(":SS:Info:5:1", c.next(""));
        assertEquals(":SS:Info:8:1:1:0:0:1:0:2:1:0", c.next(""));
        assertEquals(":DG:list:alice", c.next(""));
        assertEquals(":FL:friends:bob:carol", c.next(""));
        assertEquals(":FL:ignore:dave", c.next(""));
        assertEquals(":CS:LoginDenied:LoggedIn", new Client("alice", "secret").next(""));
    }

    @Test
    void aFullServerQueuesLoginsAndLetsThemInInTurn() throws Exception {
        System.setProperty("doko.stub.maxLogins", "1");
        server = new StandInServer(0).start();
        Client alice = new Client("alice", "secret");
        alice.next("account call 1");
        Client bob = new Client("bob", "geheim");
        assertEquals(":CS:LoginQueue:1:-1", bob.next(""));
        Client carol = new Client("carol", "karten");
        assertEquals(":CS:LoginQueue:2:-1", carol.next(""));
        alice.send(":CS:LogoutRequest");
        assertEquals("account call 1 ", bob.next(""));
        assertTrue(carol.next("").matches(":CS:LoginQueuePos:1:\\d+"));
    }

    @Test
    void lobbyChatPlayerListPrivateChatAndSettingsKeptForTheNextLogin() throws Exception {
        server = new StandInServer(0).start();
        Client alice = new Client("alice", "secret");
        alice.next(":FL:ignore");
        Client bob = new Client("bob", "geheim");
        bob.next(":FL:ignore");
        assertEquals(":DG:upd:bob", alice.next(":DG"));
        assertNotNull(((PlayerStore) alice.state.getEvent("d")).findRecord("bob"));

        bob.send(new Message("CT", "PblcBrdcst", "hallo: alle").toLine());
        String chat = alice.next(":CT");
        assertTrue(chat.startsWith(":CT:PblcBrdcst:0:12:255:255:255:"), chat);
        assertTrue(msg(chat).getString(6).matches("bob \\[\\d\\d:\\d\\d\\]: hallo: alle"), chat);
        assertTrue(bob.next(":CT").startsWith(":CT:PblcBrdcst:0:12:128:192:255:bob ["));

        alice.send(":CM:ocwi:bob");
        assertEquals("account call 51 1001", alice.next("account"));
        assertEquals("account call 51 1001", bob.next("account"));

        bob.send(":SS:ChgSettings:hakagroe:3");
        bob.send(":SS:ChgKannES:2");
        bob.send(":CS:LogoutRequest");
        alice.next(":DG:upd:-bob");
        assertNull(((PlayerStore) alice.state.getEvent("d")).findRecord("bob"));
        bob = new Client("bob", "geheim");
        assertEquals(":SS:Info:5:2", bob.next(":SS"));
        assertEquals(":SS:Info:8:1:1:0:0:0:0:3:0:0", bob.next(":SS"));

        assertTrue(server.logout("bob"));
        bob.next("closed");
        alice.next(":DG:upd:-bob");
    }

    @Test
    void tournamentFromLoginThroughItsRounds() throws Exception {
        server = new StandInServer(0).start();
        Client alice = new Client("alice", "secret");
        Tournament plan = new Tournament(msg(alice.next(":TN")));
        assertEquals(0, plan.findPlayer("alice"));
        assertEquals(1, plan.getSeat(0).status);
        new Client("bob", "geheim").next(":TN");
        new Client("carol", "karten").next(":TN");
        Client dave = new Client("dave", "passwort");
        dave.next(":FL:ignore");
        assertEquals(":TN:spi:bob:1 :TN:sta:1:1 :TN:spi:carol:2 :TN:sta:2:1", lines(alice, 4));

        assertTrue(server.nextRound());   // three at table 1: two go on
        assertEquals(":TN:sta:2:2 :TN:rou:1", lines(alice, 2));
        assertTrue(server.logout("bob"));
        assertEquals(":TN:sta:1:0", alice.next(":TN"));
        assertTrue(server.nextRound());   // bob is away: a penalty point, and he is out
        assertEquals(":TN:pun:1:1 :TN:sta:1:2 :TN:rou:2", lines(alice, 3));
        assertFalse(server.nextRound());
        dave.send(":CT:PblcBrdcst:x");   // dave takes no part: no TN line before his chat line
        for (String line = dave.next(""); !line.startsWith(":CT"); line = dave.next("")) assertFalse(line.startsWith(":TN"));
    }

    private static String lines(Client c, int count) throws InterruptedException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) text.append(i > 0 ? " " : "").append(c.next(":TN"));
        return text.toString();
    }

    static Message msg(String line) {
        Message msg = new Message();
        msg.parse(line);
        return msg;
    }
}
