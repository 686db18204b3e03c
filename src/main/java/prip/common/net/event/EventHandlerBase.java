package prip.common.net.event;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the client's root state objects by key (and name, for named roots), as the
 * {@link EventDispatcher} it is given makes them from the server's lines.
 */
public class EventHandlerBase {

    private final Map<String, Event> events = new HashMap<>();

    public EventHandlerBase(EventDispatcher dispatcher) {
        dispatcher.setHandler(this);
    }

    public Event getEvent(String key) {
        return getNamedEvent(key, "");
    }

    public Event getNamedEvent(String key, String name) {
        return events.get(key + ":" + name);
    }

    /** Called when the root with the key has come. */
    protected void onEventCreated(String key) {
    }

    /** Called when the named root has come. */
    protected void onNamedEventCreated(String key, String name) {
    }

    /** Makes a root of the class the server names; none for a class that is no state object. */
    protected Event createEvent(String key, String name, String className) {
        try {
            Class<?> type = Class.forName(className, false, getClass().getClassLoader());
            if (!Event.class.isAssignableFrom(type)) return null;
            return (Event) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    void add(String key, String name, Event root) {
        events.put(key + ":" + name, root);
        if (name.isEmpty()) onEventCreated(key);
        else onNamedEventCreated(key, name);
    }
}
