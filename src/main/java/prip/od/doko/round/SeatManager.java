package prip.od.doko.round;

import java.util.Arrays;

/**
 * The owner and state of each seat 0..5 of a table (state -1 none, 0 Gesund, 1 Vorbehalt, other
 * values a turn marker).
 */
public class SeatManager {

    private final Table table;
    private final int[] owners = new int[Table.MAX_SLOT + 1];
    private final int[] states = new int[Table.MAX_SLOT + 1];

    public SeatManager(Table table) {
        this.table = table;
        Arrays.fill(owners, -1);
        Arrays.fill(states, -1);
    }

    public void reset(int seat) {
        setSeat(seat, -1, -1);
    }

    public void setSeat(int seat, int owner, int state) {
        owners[seat] = owner;
        states[seat] = state;
    }

    public int getOwner(int seat) {
        return owners[seat];
    }

    public int getState(int seat) {
        return states[seat];
    }

    /** Some seat of the table carries a state. */
    public boolean isActive() {
        for (int state : states) if (state != -1) return true;
        return false;
    }
}
