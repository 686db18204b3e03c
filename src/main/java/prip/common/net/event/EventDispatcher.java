package prip.common.net.event;

import prip.common.msg.Message;

/**
 * Carries the changes of the state objects from the server to the client as {@code Z} lines and
 * applies them on the client.
 * <p>
 * One line holds one change of one object: {@code :Z:key:name:code:path:data...}
 * <ul>
 * <li>key: the root's key (a account, b table list, ..., see ServerEventHandler); name: the name
 * of a named root (key h), else empty;</li>
 * <li>code: from 0 up a call, data its parameters, applied by {@code handleCall}; -1 a field set,
 * data {@code [field, value]}; -2 an item added and -3 one removed, data {@code [list, id]}; -4 a
 * snapshot, data the object's class name and its state: slot count and slots, list count, per
 * list its size and per item its id and state, then what {@code writeData} wrote, as one line
 * of its own;</li>
 * <li>path: where the object lies below the root, list and id of each step joined by dots ("0.3"
 * is item 3 of list 0, "0.3.1.0" item 0 of list 1 of that one), empty for the root.</li>
 * </ul>
 * E.g. {@code :Z:h:4:5::1:2} is call 5 with (1, 2) on the root of named table 4, and
 * {@code :Z:f::-1:0.2:0:1} sets field 0 of item 2 of list 0 of root f to 1.
 * <p>
 * The first line for a root the client does not hold is its snapshot: the handler makes the
 * object ({@link EventHandlerBase#createEvent}), reads the snapshot into it and calls
 * {@code onEventCreated} or {@code onNamedEventCreated}. Other lines for objects the client does
 * not hold are dropped.
 * <p>
 * The server sends each change made on a root or below it as one line, but the changes made while
 * a call is being applied: the call repeats them on this side.
 */
public class EventDispatcher {

    public static final int SNAPSHOT = -4;

    private EventHandlerBase handler;

    void setHandler(EventHandlerBase handler) {
        this.handler = handler;
    }

    /** Applies one Z message to the client's objects. */
    public void dispatch(Message msg) {
        if (handler == null) return;
        String key = msg.getString(0);
        String name = msg.getString(1);
        int code = msg.getInt(2);
        String path = msg.getString(3);
        Event target = handler.getNamedEvent(key, name);
        if (target == null) {
            if (code != SNAPSHOT || !path.isEmpty()) return;
            target = handler.createEvent(key, name, msg.getString(4));
            if (target == null) return;
            target.readState(msg, 5);
            handler.add(key, name, target);
            return;
        }
        if (!path.isEmpty()) {
            String[] steps = path.split("\\.");
            for (int i = 0; i + 1 < steps.length && target != null; i += 2)
                target = target.getItem(Integer.parseInt(steps[i]), Integer.parseInt(steps[i + 1]));
            if (target == null) return;
        }
        if (code == SNAPSHOT) {
            target.readState(msg, 5);
            return;
        }
        String[] data = new String[Math.max(0, msg.getCount() - 4)];
        for (int i = 0; i < data.length; i++) data[i] = msg.getString(i + 4);
        target.apply(code, data);
    }
}
