package prip.od.common.core;

import prip.common.net.event.Event;

/**
 * A seat of the joined table kept for a player (an item of {@link TableInfo}'s reservation
 * list); slot 0 holds the player's name.
 */
public class Reservation extends Event {

    public Reservation() {
        super(1, 0);
    }

    public String getName() {
        return getString(0);
    }
}
