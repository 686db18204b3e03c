package prip.od.doko.round;

import prip.common.net.event.Event;

/**
 * A seat of the game table (list 0 of {@link Table}). Slots: 0 ready, 1 occupied, 2 marked
 * (waiting), 3 declarer.
 */
public class Cell extends Event {

    public static int mode;

    public Cell() {
        super(4, 0);
    }

    /** The seat's player reported ready. */
    public boolean isReady() {
        return getBoolean(0);
    }

    public void setReady(boolean ready) {
        setBoolean(0, ready);
    }

    public boolean isOccupied() {
        return getBoolean(1);
    }

    public void setFree(boolean free) {
        setBoolean(1, !free);
    }

    public boolean isMarked() {
        return getBoolean(2);
    }

    public void setWaiting(boolean waiting) {
        setBoolean(2, waiting);
    }

    public boolean isDeclarer() {
        return getBoolean(3);
    }
}
