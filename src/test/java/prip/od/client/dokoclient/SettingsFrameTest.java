/*
 * Fills the DokoConsole singleton's private fields by reflection with resources, a running state
 * and a connection that records lines, then builds a settings window on the event thread. receive
 * parses a server line and hands it to the console on the event thread, as a real connection
 * would. The helpers are static so TournamentDialogTest can reuse the same login and sent list.
 */
package prip.od.client.dokoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.event.ServerRoot;
import prip.od.b.achievements.GameContext;
import prip.od.client.dokoclient.league.TestLobby;
import prip.od.client.dokoclient.table.TableFrame;
import prip.od.common.core.TableInfo;
import prip.od.doko.round.Table;

/**
 * The settings window of a logged-in console, without a window of the console or a connection: the
 * test plays the server, SS lines go to the console as they arrive, and the lines the console sends
 * are kept.
 */
class SettingsFrameTest {

    /** The console's settings window and the lines the console sent. */
    static SettingsFrame settings;
    /**
     * Static and shared with TournamentDialogTest; logIn clears it, so each test only sees its own
     * lines.
     */
    static final List<String> sent = new ArrayList<>();
    static TestLobby server;

    @BeforeEach
    void setUp() throws Exception {
        logIn();
    }

    /** A console logged in as alice, with a new settings window. */
    static void logIn() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "the settings window needs a display");
        // A new TestLobby for alice per test, whose account later tests change.
        server = new TestLobby("alice");
        DokoConsole console = DokoConsole.getInstance();
        set(null, "resources", new ResourceLoader());
        set(console, "state", DokoConsole.STATE_RUNNING);
        set(console, "connection", new TcpClient() {
            @Override
            public boolean sendMessage(Message msg) {
                // Records the line in place of sending it; ArrayList.add returns true, so each
                // send counts as a success.
                return sent.add(msg.toLine());
            }
        });
        // Cleared after the connection is set but before the window is built, so lines the window
        // sends at creation are kept.
        sent.clear();
        // The window is built on the event thread and then stored in the console, where server
        // lines look for it.
        SwingUtilities.invokeAndWait(() -> settings = new SettingsFrame(console));
        set(console, "settingsFrame", settings);
    }

    /** Hands a server line to the console, on the event thread as the connection does. */
    static void receive(String line) throws Exception {
        Message msg = new Message();
        msg.parse(line);
        SwingUtilities.invokeAndWait(() -> DokoConsole.getInstance().handleMessage(msg));
    }

    static void set(Object target, String field, Object value) throws Exception {
        // Looks up the field on DokoConsole only; a null target is used for static fields.
        Field f = DokoConsole.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** The controls of a type, in the order the window adds them. */
    static <T extends Component> List<T> controls(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Reads only the direct children of the first component of the content pane, so controls
        // nested deeper are not found.
        for (Component c : ((java.awt.Container) settings.getContentPane().getComponent(0)).getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
        }
        return found;
    }

    @Test
    void eachControlSendsItsLine() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Clicking each check box once flips it, which sends one line per box in the order the
            // window adds them.
            controls(JCheckBox.class).forEach(AbstractButton::doClick);
            controls(JComboBox.class).get(0).setSelectedIndex(SettingsFrame.CARD_SIZE_THIRD);
            controls(JComboBox.class).get(1).setSelectedIndex(2);
            controls(JRadioButton.class).get(1).doClick();
        });
        // Six check box lines, then the card size and sort lines, then the radio button's own
        // message.
        assertEquals(List.of(":SS:ChgSettings:sfx:0", ":SS:ChgSettings:avatar:0", ":SS:ChgSettings:lastcard:1",
            ":SS:ChgSettings:keinkiebitz:1", ":SS:ChgSettings:autoabheben:1", ":SS:ChgSettings:schnhand:1",
            ":SS:ChgSettings:hakagroe:3", ":SS:ChgSettings:hakasort:2", ":SS:ChgKannES:2"), sent);
        // The first check box turns off sound, which the resources reflect right away.
        assertFalse(DokoConsole.getResources().isSoundEnabled());
    }

    @Test
    void infoLinesSetEveryControlAndSendNothing() throws Exception {
        // These two Info lines set every control from the server's values.
        receive(":SS:Info:5:1");
        receive(":SS:Info:8:0:0:1:1:1:1:2:1:1");
        List<Boolean> boxes = new ArrayList<>();
        controls(JCheckBox.class).forEach(box -> boxes.add(box.isSelected()));
        assertEquals(List.of(false, false, true, true, true, true), boxes);
        assertEquals(2, controls(JComboBox.class).get(0).getSelectedIndex());
        assertEquals(1, controls(JComboBox.class).get(1).getSelectedIndex());
        assertTrue(controls(JRadioButton.class).get(2).isSelected());
        assertTrue(settings.isChatOff());
        assertFalse(DokoConsole.getResources().isSoundEnabled());
        // Setting the controls from server values sends nothing back.
        assertEquals(List.of(), sent);
    }

    @Test
    void cardSizeSetsTheTableTop() throws Exception {
        // Table id 7 matches the id under which TableInfo is bound below, so the table frame finds
        // its table.
        server.account.setInt(GameContext.TABLE_ID, 7);
        ServerRoot.bind("f", "", new Table(), DokoConsole.getSession()::handleZMessage);
        ServerRoot.bind("h", "7", new TableInfo(), DokoConsole.getSession()::handleZMessage);
        TableFrame[] table = new TableFrame[1];
        SwingUtilities.invokeAndWait(() -> table[0] = new TableFrame(DokoConsole.getInstance()));
        int[] top = new int[3];
        for (int size = 1; size <= 3; size++) {
            // Only the card size value changes between the three lines.
            receive(":SS:Info:8:1:1:0:0:0:0:" + size + ":0:0");
            top[size - 1] = table[0].getTableTopY();
        }
        SwingUtilities.invokeAndWait(table[0]::dispose);
        int height = TableFrame.cardSize.height;
        // The table top is the card height divided by the size plus 20: for size 2 that is height
        // / 2 + 20.
        assertEquals(List.of(height + 20, height / 2 + 20, height / 3 + 20), List.of(top[0], top[1], top[2]));
    }
}
