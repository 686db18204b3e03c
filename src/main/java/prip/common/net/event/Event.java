package prip.common.net.event;

import java.util.Arrays;
import java.util.Vector;

import prip.common.msg.Message;

/**
 * A state object of the replicated model: typeless value slots, lists of child objects, an id
 * within its parent and a type code. The server and the client hold the same objects; a change is
 * a numbered call (applied by {@link #handleCall}) or a field set. Both are applied at once and
 * told to the listeners of the object and of every object above it. The client gets the server's
 * changes as Z lines ({@link EventDispatcher}).
 */
public class Event {

    private final String[] values;
    private final Vector<Event>[] lists;
    private final Vector<ClientEventListener> listeners = new Vector<>();
    private Event parent;
    private int id;
    private int lastCall = -1;
    private String[] lastCallData;

    @SuppressWarnings("unchecked")
    public Event(int valueSlots, int childLists) {
        values = new String[valueSlots];
        Arrays.fill(values, "");
        lists = new Vector[childLists];
        for (int i = 0; i < childLists; i++) lists[i] = new Vector<>();
    }

    /** The id within the parent (0 for a root). */
    public int getId() {
        return id;
    }

    /**
     * The per-class type code: the public static int field {@code mode} of the class, 0 without
     * one. A class may override it instead.
     */
    public int getType() {
        try {
            return getClass().getField("mode").getInt(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    public int getKind() {
        return getType();
    }

    public int getEventType() {
        return getType();
    }

    public int getVersion() {
        return 0;
    }

    /** The root this object belongs to: the account object for the account's children. */
    public Event getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    // value slots: every value is kept as text; an empty slot reads as 0, false or ""

    public String getString(int field) {
        return values[field];
    }

    public int getInt(int field) {
        return values[field].isEmpty() ? 0 : Integer.parseInt(values[field].trim());
    }

    public long getLong(int field) {
        return values[field].isEmpty() ? 0 : Long.parseLong(values[field].trim());
    }

    public boolean getBoolean(int field) {
        return values[field].equals("1");
    }

    /** Sets a field: listeners get code -1 with {@code [field, value]}. */
    public void setString(int field, String value) {
        values[field] = value == null ? "" : value;
        changed(-1, new String[] { String.valueOf(field), values[field] });
    }

    public void setInt(int field, int value) {
        setString(field, String.valueOf(value));
    }

    public void setLong(int field, long value) {
        setString(field, String.valueOf(value));
    }

    public void setBoolean(int field, boolean value) {
        setString(field, value ? "1" : "0");
    }

    public void resetInt(int field) {
        setInt(field, 0);
    }

    /** Empties every slot, silently. */
    public void resetValues() {
        Arrays.fill(values, "");
    }

    public void setIntValue(int field, int value) {
        setInt(field, value);
    }

    public void setCount(int field, int value) {
        setInt(field, value);
    }

    public void setText(int field, String value) {
        setString(field, value);
    }

    public void publishInt(int field, int value) {
        setInt(field, value);
    }

    public void publishBoolean(int field, boolean value) {
        setBoolean(field, value);
    }

    // child lists

    public Vector<Event> getList(int list) {
        return lists[list];
    }

    /** The item of the list with the id, or null. */
    public Event getItem(int list, int id) {
        for (Event item : lists[list]) if (item.id == id) return item;
        return null;
    }

    /** Adds an item made by {@link #createItem} with the next free id of the list. */
    public Event addItem(int list) {
        int next = 0;
        for (Event item : lists[list]) next = Math.max(next, item.id + 1);
        return addItem(list, next);
    }

    protected Event addItem(int list, int id) {
        Event item = createItem(list);
        item.parent = this;
        item.id = id;
        lists[list].add(item);
        return item;
    }

    protected void removeItem(int list, int id) {
        lists[list].remove(getItem(list, id));
    }

    // calls: applied here by handleCall, and on the other side by the same code

    public void call(int code, String... data) {
        handleCall(code, data);
        lastCall = code;
        lastCallData = data;
        changed(code, data);
    }

    public void callInt(int code, int value) {
        call(code, String.valueOf(value));
    }

    public void callPair(int code, int first, int second) {
        call(code, String.valueOf(first), String.valueOf(second));
    }

    public void callTriple(int code, int first, int second, int third) {
        call(code, String.valueOf(first), String.valueOf(second), String.valueOf(third));
    }

    public void callArray(int code, int[] values) {
        String[] data = new String[values.length];
        for (int i = 0; i < values.length; i++) data[i] = String.valueOf(values[i]);
        call(code, data);
    }

    public void sendInt(int code, int value) {
        callInt(code, value);
    }

    public void sendString(int code, String value) {
        call(code, value == null ? "" : value);
    }

    public void sendStrings(int code, String[] values) {
        call(code, values);
    }

    public void sendIndexedString(int code, int index, String value) {
        call(code, String.valueOf(index), value == null ? "" : value);
    }

    public void sendIntPair(int code, int first, int second) {
        callPair(code, first, second);
    }

    public void sendIndexedBoolean(int code, int index, boolean value) {
        call(code, String.valueOf(index), value ? "1" : "0");
    }

    // hooks

    /** Applies call code with its parameters. */
    protected void handleCall(int code, String[] data) {
    }

    /** Makes an item for the list. */
    protected Event createItem(int list) {
        return null;
    }

    /** Writes what the slots and lists do not hold into a snapshot. */
    protected void writeData(Message msg) {
    }

    /** Reads what writeData wrote, from field index on. */
    protected void readData(Message msg, int index) {
    }

    // listeners

    public void addListener(ClientEventListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void registerListener(ClientEventListener listener) {
        addListener(listener);
    }

    public void removeListener(ClientEventListener listener) {
        listeners.remove(listener);
    }

    public void unregisterListener(ClientEventListener listener) {
        removeListener(listener);
    }

    /** Tells the listener the last call of this object and of each one below it, top down. */
    public void replayState(ClientEventListener listener) {
        if (lastCallData != null) listener.onEvent(getRoot(), this, lastCall, lastCallData);
        for (Vector<Event> items : lists)
            for (Event item : new Vector<>(items)) item.replayState(listener);
    }

    public void subscribe(ClientEventListener listener) {
        addListener(listener);
        replayState(listener);
    }

    /** Tells the listeners of the object and of every object above it. */
    private void changed(int code, String[] data) {
        Event root = getRoot();
        for (Event e = this; e != null; e = e.parent)
            for (ClientEventListener l : new Vector<>(e.listeners)) l.onEvent(root, this, code, data);
    }

    // the wire side, used by EventDispatcher

    /** Applies a change read from a line, as the server made it. */
    void apply(int code, String[] data) {
        if (code >= 0) call(code, data);
        else if (code == -1) setString(Integer.parseInt(data[0]), data[1]);
        else if (code == -2) addItem(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
        else if (code == -3) removeItem(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
    }

    /** Reads a snapshot from field index on, silently; returns the index after it. */
    int readState(Message msg, int index) {
        int count = msg.getInt(index++);
        for (int i = 0; i < count; i++) values[i] = msg.getString(index++);
        count = msg.getInt(index++);
        for (int l = 0; l < count; l++) {
            lists[l].clear();
            int size = msg.getInt(index++);
            for (int i = 0; i < size; i++) index = addItem(l, msg.getInt(index++)).readState(msg, index);
        }
        Message data = new Message();
        if (data.parse(msg.getString(index++))) readData(data, 0);
        return index;
    }
}
