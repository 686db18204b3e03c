package prip.od.common.core;

import prip.common.net.event.Event;

/**
 * A member of the joined table (model kind 12), an item of {@link TableInfo}'s player list.
 * <p>
 * Slots: 0 name, 1 seat state (0..5 a seat, 6 spectator, 7 up the place in the rotation queue
 * plus 6), 2 rating (1 = none shown), 3 target seat, 4 address of the player's picture ("" =
 * none), 5 round status (1 takes part in the round, -2 holds out), 6 balance.
 * <p>
 * Call 0 [new seat state] moves the player: the seat state becomes the new one and the target
 * seat holds the one left, so listeners of the call see both; the server sets the target seat
 * back to -1 afterwards.
 */
public class Player extends Event {

    public static int mode = 12;

    public Player() {
        super(7, 0);
        setInt(1, 6);
        setInt(2, 1);
        setInt(3, -1);
        setInt(5, 1);
    }

    public String getName() {
        return getString(0);
    }

    public int getSeatState() {
        return getInt(1);
    }

    public int getRating() {
        return getInt(2);
    }

    public int getTargetSeat() {
        return getInt(3);
    }

    public String getAddress() {
        return getString(4);
    }

    public int getRoundStatus() {
        return getInt(5);
    }

    public int getBalance() {
        return getInt(6);
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code == 0) {
            setInt(3, getSeatState());
            setInt(1, Integer.parseInt(data[0]));
        }
    }
}
