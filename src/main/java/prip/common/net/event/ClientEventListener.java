package prip.common.net.event;

/**
 * Listens to a state object and to everything below it.
 */
public interface ClientEventListener {

    /**
     * A change of target, source being the root target belongs to: code -1 is a field set with
     * data {@code [field, value]}, a code from 0 up a call with its parameters.
     */
    void onEvent(Event source, Event target, int code, String[] data);
}
