package prip.od.data.client;

import prip.common.net.event.Event;
import prip.od.b.achievements.Player;

/**
 * The players' records (root key e), list 0.
 */
public class RecordStore extends Event {

    public RecordStore() {
        super(0, 1);
    }

    @Override
    protected Event createItem(int list) {
        return new Player();
    }

    /** The record of the player (name compared ignoring case), or null. */
    public Player getPlayer(String name) {
        for (Event e : getList(0)) {
            if (((Player) e).getName().equalsIgnoreCase(name)) return (Player) e;
        }
        return null;
    }
}
