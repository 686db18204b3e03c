package prip.od.b.achievements;

import prip.common.net.event.Event;

/**
 * A player's record in the record store: his name and the games he has played.
 */
public class Player extends Event {

    public static final int NAME = 0;
    public static final int GAMES = 1;

    public Player() {
        super(2, 0);
    }

    public String getName() {
        return getString(NAME);
    }

    public int getGamesPlayed() {
        return getInt(GAMES);
    }
}
