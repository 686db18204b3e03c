package prip.od.b.achievements;

import prip.common.net.event.Event;

/**
 * One seat of a league class: seat 1 is the class's leader. It holds the class, the seat number,
 * the player on it and his trend since the last ranking (1 up, -1 down, 0 kept). Call 0
 * [class, seat number, player] sets the seat.
 */
public class SeatInfo extends Event {

    public static final int CLASS_ID = 0;
    public static final int SEAT_NUMBER = 1;
    public static final int PLAYER = 2;
    public static final int TREND = 3;

    public SeatInfo() {
        super(4, 0);
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code == 0) {
            for (int i = 0; i < 3; i++) setString(i, data[i]);
        }
    }

    public int getClassId() {
        return getInt(CLASS_ID);
    }

    public int getSeatNumber() {
        return getInt(SEAT_NUMBER);
    }

    public String getPlayerName() {
        return getString(PLAYER);
    }

    public String getName() {
        return getPlayerName();
    }

    public int getTrend() {
        return getInt(TREND);
    }

    /** The games the player on the seat has played this month. */
    public int getGames() {
        LeagueClassInfo info = ((PlayerDirectory) getRoot()).getClassInfo(getPlayerName());
        return info == null ? 0 : info.getGamesPlayed();
    }

    /** The seat label in brackets, e.g. "(KL1)". */
    public String getRank() {
        return "(" + LeagueClassNames.getClassName(getClassId()) + getSeatNumber() + ")";
    }
}
