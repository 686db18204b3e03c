/*
 * Copies a server TableInfo to a client object, then checks what the client reads and what its
 * listener records as a player joins, sits down, reserves seats and leaves. Each server change
 * travels as a line that the sink reparses and dispatches, so every assertion reads the client
 * copy; told accumulates through a test and is compared in order.
 */
package prip.od.common.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.event.EventDispatcher;
import prip.common.net.event.EventHandlerBase;
import prip.common.net.event.ServerRoot;
import prip.od.doko.round.Table;

class TableInfoTest {

    private final EventDispatcher dispatcher = new EventDispatcher();
    private final EventHandlerBase handler = new EventHandlerBase(dispatcher);
    private final List<String> told = new ArrayList<>();

    /** The server's joined table, bound to the client over Z lines; the client's copy as the table window sees it. */
    private TableInfo join(TableInfo server) {
        ServerRoot.bind("h", "7", server, msg -> {
            Message in = new Message();
            // Round-trips each line through its text form, so the client sees only what survives
            // toLine and parse.
            assertTrue(in.parse(msg.toLine()));
            dispatcher.dispatch(in);
        });
        TableInfo client = (TableInfo) handler.getNamedEvent("h", "7");
        // Player events with code 0 record seat state and target seat at that moment; table events
        // with code 0 or more record kind, code and a name, taken from data[3] for code 2 and
        // data[0] otherwise, e.g. call 2 ending in Anna gives 11:2:Anna.
        client.addListener((source, target, code, data) -> {
            if (target instanceof Player && code == 0)
                told.add("move " + ((Player) target).getSeatState() + " from " + ((Player) target).getTargetSeat());
            else if (target == source && code >= 0)
                told.add(target.getKind() + ":" + code + ":" + data[code == 2 ? 3 : 0]);
        });
        return client;
    }

    @Test
    void aPlayerJoinsSitsDownAndLeavesAsTheWindowReadsIt() {
        TableInfo server = new TableInfo();
        TableInfo client = join(server);

        server.call(2, "0", "6", "1", "Anna");
        Player anna = client.getPlayerByName("Anna");
        assertEquals(6, anna.getSeatState());
        assertEquals(-1, anna.getTargetSeat());
        assertSame(anna, client.findPlayer("anna"));
        assertEquals(0, client.getPlayCount());

        server.getPlayerByName("Anna").call(0, "2");
        // This field set adds nothing to told, yet the client's target seat reads -1 afterwards.
        server.getPlayerByName("Anna").setInt(3, -1);
        // During the move the seat state already holds the new seat 2 and the target seat the old
        // 6.
        assertEquals(List.of("11:2:Anna", "move 2 from 6"), told);
        assertSame(anna, client.getSeatPlayer(2));
        assertEquals(-1, anna.getTargetSeat());
        assertEquals(1, client.getPlayCount());

        // four seats, one taken, one kept for a player not seated yet
        server.call(5, "Bert");
        assertEquals(2, ReservationCounter.countUnreservedSeats(client, new Table()));
        server.call(6, "Bert");
        assertEquals(3, ReservationCounter.countUnreservedSeats(client, new Table()));

        server.call(1, "1001");
        // A second game number pushes the first into the previous slot.
        server.call(1, "1002");
        assertEquals(1002, client.getGameNumber());
        assertEquals(1001, client.getPreviousGameNumber());

        server.call(3, "Anna");
        assertNull(client.getPlayerByName("Anna"));
        assertNull(client.getSeatPlayer(2));
        assertTrue(told.contains("11:3:Anna"));
    }
}
