package prip.od.shared.model;

import prip.common.net.event.Event;

/**
 * What the server tells of itself (root key g, the server link): its role. At role 4 the
 * league's announcements also go to the game table's ticker.
 */
public class ServerInfo extends Event {

    public static final int ROLE = 0;

    public ServerInfo() {
        super(1, 0);
    }

    public int getRole() {
        return getInt(ROLE);
    }
}
