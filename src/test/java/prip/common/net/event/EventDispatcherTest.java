/*
 * Feeds Z lines for the named root h/4 into an EventDispatcher, always through toLine and parse,
 * and checks the result through an EventHandlerBase. A snapshot line (code -4) creates a Box with
 * its items and data. Later call, field, item-add and item-remove lines then change that object,
 * and some of them reach its listener. Each test builds the snapshot first, because the later
 * lines address the root it creates.
 */
package prip.common.net.event;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;

class EventDispatcherTest {

    /** A root with two slots, one list of items and data of its own. */
    public static class Box extends Event {
        /**
         * Filled by readData from the snapshot's data field; empty until a snapshot carries one.
         */
        String extra = "";

        public Box() {
            super(2, 1);
        }

        @Override
        protected Event createItem(int list) {
            return new Item();
        }

        @Override
        protected void readData(Message msg, int index) {
            extra = msg.getString(index);
        }
    }

    public static class Item extends Event {
        /**
         * The test expects getType of an Item to be 15, the value of this field.
         */
        public static int mode = 15;

        public Item() {
            super(2, 0);
        }

        /** Call 3 adds its parameter to field 0. */
        @Override
        protected void handleCall(int code, String[] data) {
            if (code == 3) setInt(0, getInt(0) + Integer.parseInt(data[0]));
        }
    }

    private final EventDispatcher dispatcher = new EventDispatcher();
    private final List<String> created = new ArrayList<>();
    private final EventHandlerBase handler = new EventHandlerBase(dispatcher) {
        @Override
        protected void onNamedEventCreated(String key, String name) {
            created.add(key + "/" + name);
        }
    };

    /** A Z line of named root h 4 with the fields, through the wire format. */
    private void dispatch(Object... fields) {
        Message msg = new Message("Z", "h", "4");
        for (Object field : fields) msg.addValue(field);
        Message in = new Message();
        assertTrue(in.parse(msg.toLine()));
        dispatcher.dispatch(in);
    }

    /** The snapshot of a Box with items 0 (field 0 "12") and 2 (field 1 "9") and the data "a:b". */
    private Box snapshot() {
        // The data is a whole D line nested as one field, so its colon has to survive the outer
        // line's escaping to arrive as "a:b".
        dispatch(-4, "", Box.class.getName(), 2, "", "", 1, 2,
            0, 2, "12", "", 0, ":D", 2, 2, "", "9", 0, ":D", new Message("D", "a:b").toLine());
        return (Box) handler.getNamedEvent("h", "4");
    }

    @Test
    void theSnapshotMakesTheRootWithItsItemsByIdAndItsData() {
        Box client = snapshot();
        // The named root is reported as created once, under key and name joined as h/4.
        assertEquals(List.of("h/4"), created);
        assertEquals("a:b", client.extra);
        List<Integer> ids = new ArrayList<>();
        for (Event item : client.getList(0)) ids.add(item.getId());
        assertEquals(List.of(0, 2), ids);
        assertEquals(12, client.getItem(0, 0).getInt(0));
        assertEquals("9", client.getItem(0, 2).getString(1));
        assertEquals(0, client.getItem(0, 2).getInt(0), "an unset slot reads as 0");
        assertEquals(15, client.getItem(0, 2).getType());
    }

    @Test
    void callFieldSetAndItemLinesChangeTheObjectAndReachItsListener() {
        Box client = snapshot();
        Event item = client.getItem(0, 2);
        List<String> seen = new ArrayList<>();
        ClientEventListener listener = (source, target, code, data) -> {
            assertSame(client, source);
            assertSame(item, target);
            seen.add(code + Arrays.toString(data));
        };
        client.addListener(listener);

        // Target "0.2" addresses item 2 of list 0. Call 3 adds 5 to its field 0 (0 + 5 = 5), which
        // the listener sees first as field change -1 [0, 5] and then as call 3 [5].
        dispatch(3, "0.2", 5);
        dispatch(-1, "0.2", 1, "x");
        // These lines add item 7 to list 0 and remove item 0. Neither reaches the listener, as the
        // expected seen list shows.
        dispatch(-2, "", 0, 7);
        dispatch(-3, "", 0, 0);

        assertEquals(5, item.getInt(0));
        assertEquals("x", item.getString(1));
        assertEquals(List.of("-1[0, 5]", "3[5]", "-1[1, x]"), seen);
        assertNotNull(client.getItem(0, 7));
        assertNull(client.getItem(0, 0));

        seen.clear();
        // Replaying hands the listener only the call 3 [5], not the two field changes.
        client.replayState(listener);
        assertEquals(List.of("3[5]"), seen);
    }
}
