package prip.od.data.client;

import prip.common.net.event.Event;

/**
 * One player online: his name, his role (2 a trusted account; the lobby list colours roles 1
 * and 2) and his registration level (0 not registered; the list shows 1 silver and 2 gold).
 */
public class PlayerRecord extends Event {

    public static final int NAME = 0;
    public static final int ROLE = 1;
    public static final int LEVEL = 2;

    public PlayerRecord() {
        super(3, 0);
    }

    public String getName() {
        return getString(NAME);
    }

    public int getRole() {
        return getInt(ROLE);
    }

    public int getStatus() {
        return getRole();
    }

    public int getRegistrationLevel() {
        return getInt(LEVEL);
    }

    public int getTier() {
        return getRegistrationLevel();
    }
}
