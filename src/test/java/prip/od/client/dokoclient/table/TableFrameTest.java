/*
 * Drives a full game through the table window, with the test playing the server. setUp puts a
 * session, console, font, dispatcher, settings frame and a fake connection into the console's
 * static and instance fields, then binds the account, players, table manager, game and table info
 * so that their changes reach the window. The first test then deals the hand, declares, announces,
 * plays every card and waits for the result window, checking seat markers, hand selection and sent
 * lines. The second test checks that two quickly completed tricks give the trick panel only one
 * repaint.
 */
package prip.od.client.dokoclient.table;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.event.Event;
import prip.common.net.event.ServerRoot;
import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.b.achievements.GameContext;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.ResourceLoader;
import prip.od.client.dokoclient.Session;
import prip.od.client.dokoclient.SettingsFrame;
import prip.od.client.dokoclient.dispatch.Dispatcher;
import prip.od.client.dokoclient.liga.TrickPanel;
import prip.od.client.dokoclient.tablelist.TableListController;
import prip.od.common.core.Player;
import prip.od.common.core.TableInfo;
import prip.od.data.client.PlayerStore;
import prip.od.doko.round.GameState;
import prip.od.doko.round.Table;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.shared.model.ServerInfo;

/**
 * A game at the table window, the test playing the server: its model objects are bound to the
 * console's session as the server binds them (every change reaches the window as a Z line), its
 * DK lines go through the table list, and what the window sends is kept.
 */
public class TableFrameTest {

    /** The demo game of EvaluationFrame: positions 2, 3, 0, 1 declare Gesund; the play record. */
    public static final String PLAY = ":DK:SVA:32:0:-16:20:-58:20:-30:25:-12:20:0:0:-126:15:-22:5:-22:28:-6:24:-32:20:32:0:-6:22:-26:20:-8:22:-30:21:16:0:-54:22:-56:20:-64:20:-64:5:16:0:-48:20:-46:20:-38:20:-48:9:48:0:-12:20:-44:13:-28:20:-60:20:32:0:-8:22:-60:20:-10:14:-44:21:0:0:-16:27:-10:20:-42:20:-14:20:32:0:-42:22:-24:20:-28:8:-26:21:32:0:-58:20:-54:28:-62:7:-14:30:32:0:-62:21:-38:20:-24:10:-56:21:32:0:-46:20:-40:20:-32:2:-40:21";

    /**
     * Lines the fake connection was asked to send; assertions remove each line they expect, so
     * anything left over shows up in failure messages.
     */
    private final List<String> sent = new ArrayList<>();
    private final TableInfo info = new TableInfo();
    private final Table game = new Table();
    private TableListController tables;

    /**
     * Called at the start of each test that needs the window, not as a JUnit hook; it skips the
     * test without a display.
     */
    private void setUp() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the table window needs a display");
        Session session = new Session(new ServerInfo());
        DokoConsole console = new DokoConsole(null);
        set(null, "session", session);
        set(null, "instance", console);
        ResourceLoader resources = new ResourceLoader();
        resources.font = new Font("Arial", Font.PLAIN, 12);
        set(null, "resources", resources);
        set(console, "dispatcher", new Dispatcher(console));
        set(console, "settingsFrame", new SettingsFrame(console));
        set(console, "connection", new TcpClient() {
            @Override
            public boolean sendMessage(Message msg) {
                // Records the line instead of sending it; ArrayList.add returns true, so every
                // send counts as successful.
                return sent.add(msg.toLine());
            }

            @Override
            public boolean isReady() {
                // Always ready, so the client does not hold back messages for lack of a
                // connection.
                return true;
            }
        });
        GameContext account = new GameContext();
        account.setString(GameContext.NAME, "Me");
        account.setInt(GameContext.TABLE_ID, 7);
        account.setInt(GameContext.GAMES, 1);
        PlayerStore players = new PlayerStore();
        String[] names = {"Me", "Bob", "Cat", "Dan"};
        // Each of the four names is put online and seated at positions 0 to 3.
        for (int i = 0; i < 4; i++) {
            players.call(0, names[i], "0", "2");
            info.call(2, String.valueOf(i), i == 0 ? "6" : String.valueOf(i), "1", names[i]);
        }
        for (int i = 0; i < 6; i++) game.addItem(0);
        bind("a", "", account, session);
        bind("d", "", players, session);
        bind("b", "", new TableManager(), session);
        bind("f", "", game, session);
        // The table info is bound under the name "7", the same id as the account's TABLE_ID.
        bind("h", "7", info, session);
        tables = new TableListController();
        set(console, "gameList", tables);
    }

    @Test
    void aSeatedPlayerGetsTheHandDeclaresPlaysAndAnnouncesAndSeesTheResult() throws Exception {
        setUp();
        // The join reply for table 7, followed by ZKAll, lets the table list create the room that
        // getRoom() returns.
        dk("JoinedTable", "0", "7", "0");
        dk("ZKAll");
        TableFrame frame = tables.getRoom();
        // a rotation place is taken while nobody waits in the queue (the seat marker's null test)
        game.setInt(7, 1);

        Player me = info.getPlayerByName("Me");
        me.call(0, "0");
        me.setInt(3, -1);
        for (int i = 0; i < 4; i++) {
            info.setString(8 + i, info.getSeatPlayer(i).getName());
            game.getPlayer(i).setFree(false);
        }
        game.setInt(5, 3);
        // The own player sits at seat 0, and its panel must show the bubble at position 0.
        assertEquals(0, frame.seatPanels[0].getBubblePosition(), "the own seat is shown at the bottom");
        int marked = 0;
        for (int i = 0; i < 6; i++) {
            String name = rotation(frame.seatPanels[i]);
            if (name != null) {
                assertEquals(info.getSeatPlayer(i).getName(), name, "the rotation marker names the player of its seat");
                marked++;
            }
        }
        // Exactly one of the six seat panels shows the rotation marker.
        assertEquals(1, marked);

        GameState demo = new GameState();
        Message play = new Message();
        play.parse(PLAY);
        // Only the play codes are taken from the record, with 0 as each second byte, and
        // seatHand(0) then yields seat 0's twelve cards.
        for (int i = 1; i < play.tokenCount(); i += 2) demo.addPlay(Byte.parseByte(play.token(i)), (byte) 0);
        CardStack hand = demo.seatHand(0);
        game.call(2);
        game.setInt(2, 5);
        // Each card of the hand is dealt to the window as its own NewActPlayCard line, suit first,
        // then value.
        for (int i = 0; i < hand.size(); i++) dk("NewActPlayCard", "" + hand.get(i).getSuit(), "" + hand.get(i).getValue());
        assertEquals(12, frame.cardHand.getCards().size());

        // the hand is sorted for the game while a card is selected: the selection stays on that card
        Card selected = hand.get(11);
        frame.cardHand.selectCard(11);
        // The phase change and its DK line make the hand re-sort; settle() waits for that to
        // finish before the selection is checked.
        game.setInt(2, 6);
        dk("NewGamePhase", "6");
        settle();
        assertTrue(selected.matches(frame.cardHand.getSelectedCard()));

        // Positions 2 and 3 declare before the own button is clicked, and 0 and 1 after it, in the
        // order the demo game expects.
        game.callPair(3, 2, 0);
        game.callPair(3, 3, 0);
        click(frame.sidePanel, "Gesund");
        // Clicking Gesund must have sent exactly this line.
        assertTrue(sent.remove(":DK:PlayerCalls:0"), sent.toString());
        game.callPair(3, 0, 0);
        game.callPair(3, 1, 0);
        game.setInt(2, 8);
        settle();

        for (int i = 1; i < play.tokenCount(); i += 2) {
            // Byte.parseByte gives values from -128 to 127, so & 0xff makes the shifts see the
            // unsigned 8 bits; for example -30 becomes 226.
            int code = Byte.parseByte(play.token(i)) & 0xff;
            // Codes whose top two bits are 10 are announcements passed on with callPair(7, ...);
            // when bits 4–5 are 0 the own side announces, so the test first clicks Kontra and
            // expects AnAbsage:2.
            if (code >> 6 == 2) {
                if ((code >> 4 & 3) == 0) {
                    click(frame.sidePanel, "Kontra");
                    assertTrue(sent.remove(":DK:AnAbsage:2"), sent.toString());
                }
                game.callPair(7, code >> 4 & 3, code & 15);
            } else if (code >> 6 == 3) {
                // Top bits 11 mark a card: suit from bits 4–5, value from bits 1–3 plus 7; a code
                // of 226 gives suit 2 and value (113 & 7) + 7 = 8.
                Card card = new Card(code >> 4 & 3, (code >> 1 & 7) + 7);
                // Only seat 0's first card is played by a click, on the event thread; later own
                // cards are only taken from the hand by RemActPlayCard.
                if (game.getRound().activeSeat() == 0 && frame.cardHand.getCards().size() == 12) {
                    SwingUtilities.invokeAndWait(() -> {
                        frame.cardHand.selectCard(frame.cardHand.indexOf(card));
                        frame.refreshPlayButton();
                        frame.playCardButton.doClick();
                    });
                    assertTrue(sent.remove(":DK:PlayCard:2:8"), "suit, then value: " + sent);
                }
                if (game.getRound().activeSeat() == 0) dk("RemActPlayCard", "" + card.getSuit(), "" + card.getValue());
                // Every card, own or not, is then played into the game model by suit and rank.
                game.callPair(5, card.getSuit(), card.getRank());
            }
        }
        // All twelve own cards have left the hand.
        assertEquals(0, frame.cardHand.getCards().size());

        game.setInt(2, 9);
        assertNotNull(frame.resultWindow);
        // Polls up to 40 times 100 ms for the result window to get its title.
        for (int i = 0; i < 40 && frame.resultWindow.getTitle().isEmpty(); i++) Thread.sleep(100);
        assertEquals("Auswertung Spiel #0", frame.resultWindow.getTitle());
        frame.resultWindow.dispose();
        tables.leaveRoom();
    }

    @Test
    void aTrickCompletedInsideTheWindowOfTheLastRepaintsOnce() throws Exception {
        // A one-element array, so the anonymous panel can count into it.
        int[] repaints = new int[1];
        TrickPanel tricks = new TrickPanel(new JPanel() {
            @Override
            public void repaint() {
                repaints[0]++;
            }
        });
        repaints[0] = 0;                                   // the panel's own repaints while it is set up
        game.call(2);
        // All four positions declare, then phase 8 starts the play.
        for (int pos = 0; pos < 4; pos++) game.callPair(3, pos, 0);
        game.setInt(2, 8);
        CardStack deck = CardStack.createDoubleDeckFrom7();
        for (int n = 0; n < 8; n++) {
            // Index n % 4 * 12 + n / 4 takes cards 0, 12, 24, 36 for the first trick and 1, 13,
            // 25, 37 for the second.
            game.playCard(deck.get(n % 4 * 12 + n / 4));
            if (n % 4 == 3) tricks.updateTrick(game);      // each trick complete, the second inside the first's window
        }
        // Waits long enough for any pending trick window to end before counting.
        Thread.sleep(3000);
        assertEquals(1, repaints[0], "one repaint when the window ends, no timer left behind");
    }

    /** Lets the hand's re-sort (100 ms on the event thread) run. */
    private static void settle() throws Exception {
        // Waits past the 100 ms re-sort; the empty invokeAndWait then returns only after all
        // events queued before it have run.
        Thread.sleep(400);
        SwingUtilities.invokeAndWait(() -> { });
    }

    private void dk(String... fields) {
        // Builds a DK message from the fields and hands it straight to the table list, with no
        // socket involved.
        Message msg = new Message("DK");
        for (String field : fields) msg.add(field);
        tables.handleMessage(msg);
    }

    private static void click(Container panel, String text) {
        for (Component c : panel.getComponents())
            if (c instanceof AbstractButton && c.isVisible() && text.equals(((AbstractButton) c).getText())) {
                ((AbstractButton) c).doClick();
                return;
            }
        fail("no button " + text);
    }

    /** The name the seat's rotation marker shows, null without the marker. */
    private static String rotation(SeatPanel seat) throws Exception {
        // Reads the private flags array and hesitateText by reflection; flag 5 decides whether the
        // marker is shown.
        Field flags = SeatPanel.class.getDeclaredField("flags"), text = SeatPanel.class.getDeclaredField("hesitateText");
        flags.setAccessible(true);
        text.setAccessible(true);
        return ((boolean[]) flags.get(seat))[5] ? (String) text.get(seat) : null;
    }

    private static void bind(String key, String name, Event root, Session session) {
        // Each change on the bound object reaches the session as a Z line through handleZMessage.
        ServerRoot.bind(key, name, root, session::handleZMessage);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = DokoConsole.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
