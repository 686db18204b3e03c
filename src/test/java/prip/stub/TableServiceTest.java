package prip.stub;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.TcpClientListener;
import prip.common.net.event.ClientEventListener;
import prip.common.net.event.Event;
import prip.common.net.event.EventDispatcher;
import prip.common.net.event.EventHandlerBase;
import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.b.achievements.GameContext;
import prip.od.common.core.TableInfo;
import prip.od.doko.round.Calc;
import prip.od.doko.round.GameState;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.RoundAnalysis;
import prip.od.doko.round.RoundTracker;
import prip.od.doko.round.Table;
import prip.od.doko.scoring.Scorecard;
import prip.od.game.achievements.tournament.TableManager;

/** The stand-in's tables against clients made of the client's own connection, state and rules classes. */
class TableServiceTest {

    private StandInServer server;
    private final List<Seat> clients = new ArrayList<>();

    /** A client: its state objects fed by the Z lines, its other lines, and, if it plays, its moves by the rules. */
    class Seat implements TcpClientListener, ClientEventListener {
        final String name;
        final TcpClient tcp = new TcpClient();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        final CardStack hand = new CardStack();
        final EventDispatcher dispatcher = new EventDispatcher();
        final EventHandlerBase roots = new EventHandlerBase(dispatcher) {
            @Override
            protected void onEventCreated(String key) {
                if (key.equals("a")) getEvent("a").addListener(Seat.this);
            }
        };
        private final CountDownLatch ready = new CountDownLatch(1);
        boolean plays;
        GameState lastGame;
        private String acted = "";

        Seat(String name, String password) throws InterruptedException {
            this.name = name;
            clients.add(this);
            tcp.addListener(this);
            tcp.connect("127.0.0.1", server.getPort());
            assertTrue(ready.await(10, TimeUnit.SECONDS));
            send(":CS:LoginRequest:" + name + ":" + password);
            next("account call 1");
        }

        void send(String line) {
            Message msg = new Message();
            msg.parse(line);
            tcp.sendMessage(msg);
        }

        String next(String prefix) throws InterruptedException {
            for (;;) {
                String line = lines.poll(20, TimeUnit.SECONDS);
                assertNotNull(line, name + ": no " + prefix + " within 20 s");
                if (line.startsWith(prefix)) return line;
            }
        }

        TableManager list() {
            return (TableManager) roots.getEvent("b");
        }

        TableInfo table() {
            return (TableInfo) roots.getNamedEvent("h", String.valueOf(((GameContext) roots.getEvent("a")).getTableId()));
        }

        Table game() {
            return (Table) roots.getEvent("f");
        }

        public void stateChanged(TcpClient c, int oldState, int newState) { }
        public void loggedIn(TcpClient c) { ready.countDown(); }
        public void loginConfirmed(TcpClient c) { }

        public void messageReceived(TcpClient c, Message m) {
            if (m.getType().equals("Z")) dispatcher.dispatch(m);
            else lines.add(m.toLine());
            if (m.getString(0).equals("NewActPlayCard")) hand.add(new Card(m.getInt(1), m.getInt(2)));
            if (m.getString(0).equals("RemActPlayCard")) hand.removeCards(m.getInt(1), m.getInt(2), false);
            if (plays) act();
        }

        public void onEvent(Event source, Event target, int code, String[] data) {
            if (target == source && code >= 0) lines.add("account call " + code + " " + String.join(" ", data));
        }

        /** Cuts, declares, names its mandatory solo and plays a legal card when its turn is due, once each. */
        private void act() {
            Table t = game();
            if (t == null || table() == null || t.getRound() == null || table().getPlayerByName(name).getSeatState() > 5) return;
            int seat = table().getPlayerByName(name).getSeatState();
            GameState round = t.getRound();
            if (t.getRoundNumber() == 9) lastGame = round;
            String state = t.getRoundNumber() + ":" + round.dealerSeat() + ":" + round.getExtraBytes().length;
            if (state.equals(acted)) return;
            Scorecard card = t.getRules();
            boolean owes = card != null && card.getNextGameIndex() >= card.toMatrix().firstFreeSlot() && card.findSuggestedMove() == seat;
            if (t.getRoundNumber() == 4 && MoveValidator.checkChow(t, seat) >= 0) send(":DK:AbhebenMitte");
            else if (t.getRoundNumber() == 6 && MoveValidator.checkKong(t, seat) >= 0) send(":DK:PlayerCalls:" + (owes ? 1 : 0));
            else if (t.getRoundNumber() == 7 && round.seatOwnerAt(MoveValidator.prevSeat(t, seat)) == 1) send(":DK:PlaySolo:5");
            else if (t.getRoundNumber() == 8 && round.activeSeat() == MoveValidator.prevSeat(t, seat)) send(":DK:PlayCard:" + legalCard(round));
            else return;
            acted = state;
        }

        private String legalCard(GameState round) {
            int kind = new RoundAnalysis(round).leadKind();
            for (int i = 0; i < hand.size(); i++) {
                CardStack rest = hand.copy();
                rest.removeCards(hand.get(i).getSuit(), hand.get(i).getRank(), false);
                if (Calc.isWinningHand(rest, hand.get(i), kind, Calc.valueFor(round.dealtCards(), kind)))
                    return hand.get(i).getSuit() + ":" + hand.get(i).getValue();
            }
            return "";
        }
    }

    @BeforeEach
    void start() throws Exception {
        System.setProperty("doko.stub.pace", "0");
        server = new StandInServer(0).start();
    }

    @AfterEach
    void stop() throws Exception {
        System.clearProperty("doko.stub.pace");
        for (Seat c : clients) c.tcp.stop();
        server.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    void tableListJoinRefusalsKnockOwnTableAndAutoJoin() throws Exception {
        Seat alice = new Seat("alice", "secret");
        TableManager list = alice.list();
        assertEquals(6, list.getTableCount());
        for (int kind : new int[] { 1, 2, 3, 4, 5, 7 }) assertEquals(1, list.countTables(kind));
        alice.send(":DK:JoinTable:99");
        assertEquals(":DK:JoinedTable:-3:99", alice.next(":DK"));

        Seat bob = new Seat("bob", "geheim");   // bob has no friends: his table is closed to alice
        bob.send(":DK:OpenTableFreunde:1:0:1:0:0:0:0");
        assertEquals(":DK:JoinedTable:1:7:0", bob.next(":DK:JoinedTable"));
        await(() -> list.getTable(7) != null && list.getTable(7).getMasterName().equals("bob"));
        assertTrue(list.getTable(7).isSeatFlag(0));
        alice.send(":DK:JoinTable:7");
        assertEquals(":DK:JoinedTable:-8:7", alice.next(":DK"));
        alice.send(":DK:TableAnklopfen:7");
        assertEquals("account call 50 7 alice", bob.next("account"));
        bob.send(":DK:Chat:/einlass alice");
        assertEquals("account call 51 7", alice.next("account"));
        alice.send(":DK:JoinTable:7");
        assertEquals(":DK:JoinedTable:1:7:0", alice.next(":DK:JoinedTable"));
        assertEquals(":DK:ZKAll", alice.next(":DK"));
        assertNotNull(alice.table().getPlayerByName("bob"));
        await(() -> bob.table().getPlayerByName("alice") != null);

        Seat dave = new Seat("dave", "passwort");   // alice ignores dave
        dave.send(":DK:JoinTable:7");
        assertEquals(":DK:JoinedTable:-5:7", dave.next(":DK"));
        alice.send(":DK:JoinTable:1");
        assertEquals(":DK:JoinedTable:-2:1", alice.next(":DK:JoinedTable"));
        bob.send(":DK:LeaveTable");
        bob.next(":DK:YouLeave");
        alice.send(":DK:LeaveTable");
        alice.next(":DK:YouLeave");
        await(() -> list.getTable(7) == null);

        dave.send(":DK:AutoJoinTable");   // a table he may enter, and a seat; the computer players take the others
        dave.next(":DK:JoinedTable:1:");
        await(() -> dave.table().getPlayerByName("dave").getSeatState() <= 3 && dave.table().getPlayCount() == 4);
    }

    @Test
    void aWholeGameToItsResultAndTheRecordForTheKibitzer() throws Exception {
        Seat alice = new Seat("alice", "secret");
        Seat carol = new Seat("carol", "karten");
        alice.plays = true;
        alice.send(":DK:JoinTable:1");
        carol.send(":DK:JoinTable:1");
        carol.next(":DK:ZKAll");
        alice.send(":DK:Chat:/sitin");
        await(() -> carol.table().getPlayCount() == 4);
        int seat = carol.table().getPlayerByName("alice").getSeatState();
        carol.send(":DK:PLKieb:alice");
        assertEquals(":DK:KbzOn:" + seat, carol.next(":DK:KbzOn"));
        alice.send(":DK:Chat:hallo");
        assertEquals(":DK:Bbl:" + seat + ":hallo", carol.next(":DK:Bbl"));
        alice.send(":DK:PlayCard:0:12");
        assertEquals(":DK:SysMsg:Es läuft gerade kein Spiel.", alice.next(":DK:SysMsg"));
        alice.send(":DK:Chat:/ready");

        // the kibitzer gets the watched hand and, not playing, the game's record
        assertTrue(carol.next(":DK:NewActPlayCard").matches(":DK:NewActPlayCard:[0-3]:([7-9]|1[0-2])"));
        Message setup = new Message(), play = new Message();
        setup.parse(carol.next(":DK:SVV"));
        play.parse(carol.next(":DK:SVA"));
        GameState record = new GameState();
        for (int i = 1; i < setup.getCount(); i += 2) record.addSetup((byte) setup.getInt(i), (byte) setup.getInt(i + 1));
        for (int i = 1; i < play.getCount(); i += 2) record.addPlay((byte) play.getInt(i), (byte) play.getInt(i + 1));

        String points = alice.next(":DK:ATmePts");
        await(() -> alice.lastGame != null);
        RoundTracker result = new RoundTracker(alice.lastGame);
        assertTrue(result.isValid());
        assertEquals(240, result.pointsOfRe() + result.pointsOfKontra());
        assertEquals(0, alice.hand.size());
        RoundTracker fromRecord = new RoundTracker(record);
        assertEquals(result.pointsOfRe(), fromRecord.pointsOfRe());
        assertEquals(result.pointsAwarded(), fromRecord.pointsAwarded());
        Message msg = new Message();
        msg.parse(points);
        int sum = 0;
        for (int i = 3; i < msg.getCount(); i += 3) sum += msg.getInt(i);
        assertEquals(13, msg.getCount());
        assertEquals(0, sum);
    }

    @Test
    void aListWithItsMandatorySolosScoredInTheScorecard() throws Exception {
        Seat alice = new Seat("alice", "secret");
        alice.plays = true;
        alice.send(":DK:JoinTable:5");
        alice.next(":DK:ZKAll");
        alice.send(":DK:Chat:/sitin");
        await(() -> alice.table().getPlayCount() == 4);
        alice.send(":DK:Chat:/ready");
        await(() -> alice.game().getRules() != null && alice.game().getRules().isFull() && alice.game().getRoundNumber() == 0);
        Scorecard card = alice.game().getRules();
        assertEquals(12, card.getGameCount());
        int sum = 0;
        for (int seat = 0; seat < 4; seat++) {
            assertEquals(0, card.getRemainingSolos(seat));
            sum += card.getPlayerScore(seat);
        }
        assertEquals(0, sum);
    }
}
