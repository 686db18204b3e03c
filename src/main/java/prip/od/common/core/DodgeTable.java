package prip.od.common.core;

import prip.common.net.event.Event;

/**
 * The dodge ranking of a dodge table: list 0 holds one {@link DodgeEntry} per ranked player.
 */
public class DodgeTable extends Event {

    public DodgeTable() {
        super(0, 1);
    }

    /** The entry of the player, ignoring case, or null. */
    public DodgeEntry findEntry(String name) {
        for (Event e : getList(0)) if (((DodgeEntry) e).getName().equalsIgnoreCase(name)) return (DodgeEntry) e;
        return null;
    }

    /** The number of ranked players. */
    public int getSize() {
        return getList(0).size();
    }

    @Override
    protected Event createItem(int list) {
        return new DodgeEntry();
    }
}
