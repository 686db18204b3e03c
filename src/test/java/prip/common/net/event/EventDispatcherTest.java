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
        String extra = "";

        public Box() {
            super(2, 1);
        }

        @Override
        protected Event createItem(int list) {
            return new Item();
        }

        @Override
        protected void writeData(Message msg) {
            msg.addString(extra);
        }

        @Override
        protected void readData(Message msg, int index) {
            extra = msg.getString(index);
        }
    }

    public static class Item extends Event {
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
    private final List<String> lines = new ArrayList<>();

    /** Binds a server-side root whose lines go over the wire format to the client's dispatcher. */
    private void bind(Event server) {
        EventDispatcher.bind("h", "4", server, msg -> {
            lines.add(msg.toLine());
            Message in = new Message();
            assertTrue(in.parse(msg.toLine()));
            dispatcher.dispatch(in);
        });
    }

    @Test
    void callAndFieldSetOnTheServerChangeTheClientsObjectAndReachItsListener() {
        Box server = new Box();
        Event item = server.addItem(0);
        bind(server);
        assertEquals(List.of("h/4"), created);
        Box client = (Box) handler.getNamedEvent("h", "4");
        Event clientItem = client.getItem(0, 0);
        assertNotSame(server, client);
        List<String> seen = new ArrayList<>();
        ClientEventListener listener = (source, target, code, data) -> {
            assertSame(client, source);
            assertSame(clientItem, target);
            seen.add(code + Arrays.toString(data));
        };
        client.addListener(listener);
        lines.clear();

        item.callInt(3, 5);
        item.setString(1, "x");

        // The field set inside the call is not sent: the call repeats it on the client.
        assertEquals(List.of(":Z:h:4:3:0.0:5", ":Z:h:4:-1:0.0:1:x"), lines);
        assertEquals(5, clientItem.getInt(0));
        assertEquals("x", clientItem.getString(1));
        assertEquals(List.of("-1[0, 5]", "3[5]", "-1[1, x]"), seen);
        assertEquals(15, clientItem.getType());

        seen.clear();
        client.replayState(listener);
        assertEquals(List.of("3[5]"), seen);
    }

    @Test
    void snapshotRestoresTheChildListAndLaterLinesFindItemsById() {
        Box server = new Box();
        server.extra = "a:b";
        server.addItem(0).setString(0, "12");
        server.addItem(0);
        server.addItem(0).setInt(1, 9);
        server.removeItem(0, 1);
        bind(server);

        Box client = (Box) handler.getNamedEvent("h", "4");
        assertEquals("a:b", client.extra);
        List<Integer> ids = new ArrayList<>();
        for (Event item : client.getList(0)) ids.add(item.getId());
        assertEquals(List.of(0, 2), ids);
        assertEquals(12, client.getItem(0, 0).getInt(0));
        Event last = client.getItem(0, 2);
        assertEquals("9", last.getString(1));
        assertEquals(0, last.getInt(0), "an unset slot reads as 0");

        server.getItem(0, 2).callInt(3, 4);
        server.addItem(0);
        assertEquals(4, last.getInt(0));
        assertEquals(3, client.getItem(0, 3).getId());
    }
}
