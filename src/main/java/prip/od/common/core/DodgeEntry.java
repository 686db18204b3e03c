package prip.od.common.core;

import prip.common.net.event.Event;

/**
 * One player's row of the dodge ranking ({@link DodgeTable}).
 * Slots: 0 name, 1 dodge points, 2 games, 3 rating points, 4 place.
 */
public class DodgeEntry extends Event {

    public DodgeEntry() {
        super(5, 0);
    }

    public String getName() {
        return getString(0);
    }

    public int getPoints() {
        return getInt(1);
    }

    public int getGames() {
        return getInt(2);
    }

    public int getScore() {
        return getInt(3);
    }

    public int getRank() {
        return getInt(4);
    }
}
