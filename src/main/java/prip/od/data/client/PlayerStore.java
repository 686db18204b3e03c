package prip.od.data.client;

import java.util.Vector;

import prip.common.net.event.Event;

/**
 * The players online (root key d, type 9), list 0 of {@link PlayerRecord}: the lobby's player
 * list. Calls: 0 [name, role, level] the player came online (a record he still has takes the
 * new values); 1 [name] he left.
 */
public class PlayerStore extends Event {

    public static int mode = 9;

    public PlayerStore() {
        super(0, 1);
    }

    @Override
    protected Event createItem(int list) {
        return new PlayerRecord();
    }

    @Override
    protected void handleCall(int code, String[] data) {
        PlayerRecord rec = findRecord(data[0]);
        if (code == 0) {
            if (rec == null) rec = (PlayerRecord) addItem(0);
            rec.setString(PlayerRecord.NAME, data[0]);
            rec.setString(PlayerRecord.ROLE, data[1]);
            rec.setString(PlayerRecord.LEVEL, data[2]);
        } else if (code == 1 && rec != null) {
            removeItem(0, rec.getId());
        }
    }

    /** The record of the player (name compared ignoring case), or null. */
    public PlayerRecord findRecord(String name) {
        for (Event e : getList(0)) {
            if (((PlayerRecord) e).getName().equalsIgnoreCase(name)) return (PlayerRecord) e;
        }
        return null;
    }

    public PlayerRecord findPlayer(String name) {
        return findRecord(name);
    }

    public Vector<Event> getEntries() {
        return getList(0);
    }

    public int getOnlineCount() {
        return getList(0).size();
    }
}
