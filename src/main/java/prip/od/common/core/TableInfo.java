package prip.od.common.core;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import prip.common.net.event.Event;

/**
 * The joined table (model kind 11): its name and settings, its members (list 0, {@link Player})
 * and the players its free seats are kept for (list 1, {@link Reservation}).
 * <p>
 * Slots: 0 table number, 1 table name, 2 table label, 3 table type (1 = played for money),
 * 4 leader name, 5 chat mode (0 open, 1 restricted, 2 silent by the leader, 3 silent by a former
 * leader), 6 game number, 7 previous game number, 8..13 the name of the player each seat 0..5
 * belongs to in the running game or list ("" = none).
 * <p>
 * Calls: 1 [number] a new game number (the current one becomes the previous one); 2 [id, seat
 * state, rating, name] a player joins; 3 [name] a player leaves; 5 [name] a seat is reserved
 * for the player; 6 [name] the reservation ends.
 */
public class TableInfo extends Event {

    public static int mode = 11;

    private Point[] points = new Point[0];

    public TableInfo() {
        super(14, 2);
    }

    public int getTableNumber() {
        return getInt(0);
    }

    public String getTableName() {
        return getString(1);
    }

    public String getTableLabel() {
        return getString(2);
    }

    public int getTableType() {
        return getInt(3);
    }

    public String getLeaderName() {
        return getString(4);
    }

    public int getChatMode() {
        return getInt(5);
    }

    public int getGameNumber() {
        return getInt(6);
    }

    public int getPreviousGameNumber() {
        return getInt(7);
    }

    /** The name of the player seat 0..5 belongs to in the running game or list, "" for none. */
    public String getSeatLabel(int seat) {
        return getString(8 + seat);
    }

    public String[] getPlayerNames() {
        String[] names = new String[6];
        for (int i = 0; i < names.length; i++) names[i] = getSeatLabel(i);
        return names;
    }

    /** The seat 0..5 that belongs to the player in the running game or list, -1 for none. */
    public int seatIndexOf(String name) {
        for (int i = 0; i < 6; i++) if (getSeatLabel(i).equalsIgnoreCase(name)) return i;
        return -1;
    }

    public Enumeration getPlayers() {
        return new Vector<Event>(getList(0)).elements();
    }

    public Enumeration getReservations() {
        return new Vector<Event>(getList(1)).elements();
    }

    public Player getPlayerByName(String name) {
        for (Event e : getList(0)) if (((Player) e).getName().equals(name)) return (Player) e;
        return null;
    }

    /** Like {@link #getPlayerByName}, ignoring case. */
    public Player findPlayer(String name) {
        for (Event e : getList(0)) if (((Player) e).getName().equalsIgnoreCase(name)) return (Player) e;
        return null;
    }

    /** The player in seat state 0..5 (a seat) or 7 (first in the rotation queue), or null. */
    public Player getSeatPlayer(int seat) {
        for (Event e : getList(0)) if (((Player) e).getSeatState() == seat) return (Player) e;
        return null;
    }

    /** The player a seat change concerns: the one now in the seat, else the one who left it. */
    public Player getPlayerAt(int seat) {
        Player player = getSeatPlayer(seat);
        if (player != null) return player;
        for (Event e : getList(0)) if (((Player) e).getTargetSeat() == seat) return (Player) e;
        return null;
    }

    /** The number of taken seats. */
    public int getPlayCount() {
        int count = 0;
        for (Event e : getList(0)) {
            int seat = ((Player) e).getSeatState();
            if (seat >= 0 && seat <= 5) count++;
        }
        return count;
    }

    /** Keeps the seat positions the game table last reported. */
    public void setPoints(Point[] points) {
        this.points = points;
    }

    @Override
    protected Event createItem(int list) {
        return list == 0 ? new Player() : new Reservation();
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code == 1) {
            setString(7, getString(6));
            setString(6, data[0]);
        } else if (code == 2) {
            Event player = addItem(0, Integer.parseInt(data[0]));
            player.setString(1, data[1]);
            player.setString(2, data[2]);
            player.setString(0, data[3]);
        } else if (code == 3) {
            Player player = getPlayerByName(data[0]);
            if (player != null) removeItem(0, player.getId());
        } else if (code == 5) {
            addItem(1).setString(0, data[0]);
        } else if (code == 6) {
            for (Event e : getList(1))
                if (((Reservation) e).getName().equals(data[0])) {
                    removeItem(1, e.getId());
                    break;
                }
        }
    }
}
