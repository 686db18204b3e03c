package prip.common.net.event;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import prip.common.msg.Message;

/**
 * STAND-IN server part: the server half of the replicated model, which the client does not hold;
 * in Event's package for its hook writeData. A root bound to its key, name and sink ({@link #bind}) hands the sink its snapshot, then each
 * change its listeners are told of (calls and field sets on it or below it) as one Z line (format:
 * {@link EventDispatcher}). A change made while a call is being applied (a handleCall on the
 * stack) is not sent: the call repeats it on the client.
 * <p>
 * An Event tells its listeners nothing of items added or removed, and shows neither its sizes nor
 * its parent. The counts of slots and lists are where its accessors stop. The path of each object
 * below the root is noted when it is bound and after each call (whose items the client's call
 * makes too), so that a call that removes its own object (a table's call 0) still finds its path.
 * An item found later below a noted object, and not below the object of the call being told
 * (whose call made it), was added outside a call: it is sent (code -2) before the line. Items
 * removed outside a call are not sent: only calls remove them.
 */
public class ServerRoot implements ClientEventListener {

    private final String key, name;
    private final Event root;
    private final Consumer<Message> sink;
    private final Map<Event, String> paths = new IdentityHashMap<>();

    private ServerRoot(String key, String name, Event root, Consumer<Message> sink) {
        this.key = key;
        this.name = name == null ? "" : name;
        this.root = root;
        this.sink = sink;
    }

    /** Binds a root to its key, name and sink, and hands the sink its snapshot. */
    public static ServerRoot bind(String key, String name, Event root, Consumer<Message> sink) {
        ServerRoot bound = new ServerRoot(key, name, root, sink);
        bound.note(root, "", false, null);
        root.addListener(bound);
        sink.accept(bound.snapshot());
        return bound;
    }

    /** The root's snapshot line, e.g. for a client that comes later. */
    public Message snapshot() {
        note(root, "", true, null);
        Message msg = line("", EventDispatcher.SNAPSHOT, new String[] { root.getClass().getName() });
        writeState(root, msg);
        return msg;
    }

    @Override
    public void onEvent(Event source, Event target, int code, String[] data) {
        if (StackWalker.getInstance().walk(s -> s.anyMatch(f -> f.getMethodName().equals("handleCall")))) return;
        note(root, "", true, code >= 0 ? target : null);
        String path = paths.get(target);
        if (path == null) return;
        sink.accept(line(path, code, data));
        if (code >= 0) note(root, "", false, null);
    }

    private Message line(String path, int code, String[] data) {
        Message msg = new Message("Z", key, name);
        msg.addInt(code);
        msg.addString(path);
        for (String field : data) msg.addString(field);
        return msg;
    }

    /**
     * Notes the path of the object and of each one below it (list and id of each step, joined by
     * dots); with send, an item new below a noted object other than the call's is sent as added.
     */
    private void note(Event e, String path, boolean send, Event call) {
        paths.put(e, path);
        send &= e != call;
        for (int l = 0, lists = count(e::getList); l < lists; l++) {
            for (Event item : e.getList(l)) {
                boolean known = paths.containsKey(item);
                if (send && !known) sink.accept(line(path, -2, new String[] { String.valueOf(l), String.valueOf(item.getId()) }));
                note(item, (path.isEmpty() ? "" : path + ".") + l + "." + item.getId(), send && known, call);
            }
        }
    }

    /** The snapshot of the object, as Event.readState reads it. */
    private static void writeState(Event e, Message msg) {
        int slots = count(e::getString);
        msg.addInt(slots);
        for (int i = 0; i < slots; i++) msg.addString(e.getString(i));
        int lists = count(e::getList);
        msg.addInt(lists);
        for (int l = 0; l < lists; l++) {
            msg.addInt(e.getList(l).size());
            for (Event item : e.getList(l)) {
                msg.addInt(item.getId());
                writeState(item, msg);
            }
        }
        Message data = new Message("D");
        e.writeData(data);
        msg.addString(data.toLine());
    }

    /** The count of slots or lists: the first index the accessor refuses. */
    private static int count(IntFunction<Object> at) {
        int n = 0;
        try {
            for (;; n++) at.apply(n);
        } catch (ArrayIndexOutOfBoundsException e) {
            return n;
        }
    }
}
