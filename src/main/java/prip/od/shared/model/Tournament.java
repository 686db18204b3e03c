package prip.od.shared.model;

import prip.common.msg.Message;

/**
 * A knock-out tournament as the server describes it in its "TN" lines: one seat per start
 * number, each with its player, status, table, place and penalty points.
 */
public class Tournament {

    /** One start number. startNumber and place count from 0; table is the server's number. */
    public static class Seat {
        public int startNumber;
        /** null while the start number has no player. */
        public String name;
        public int status;
        public int table;
        public int place;
        public int penalty;
    }

    private final Seat[] seats;

    /**
     * Reads a "TN ini" line: field 1 is the number of start numbers, then five fields per start
     * number: name (empty for none), status, table, place and penalty points.
     */
    public Tournament(Message message) {
        seats = new Seat[message.getInt(1)];
        for (int i = 0; i < seats.length; i++) {
            int f = 2 + i * 5;
            Seat seat = new Seat();
            seat.startNumber = i;
            seat.name = message.getString(f).length() > 0 ? message.getString(f) : null;
            seat.status = message.getInt(f + 1);
            seat.table = message.getInt(f + 2);
            seat.place = message.getInt(f + 3);
            seat.penalty = message.getInt(f + 4);
            seats[i] = seat;
        }
    }

    /**
     * The column of the tournament plan that shows the given round (both from 0). The plan has
     * one column per knock-out round: each round halves the tables until one table of
     * playersPerTable is left, and later rounds stay in that last column.
     */
    public static int planColumn(int playerCount, int round, int playersPerTable) {
        int tables = (playerCount + playersPerTable - 1) / playersPerTable;
        int last = 0;
        while (tables > 1) {
            tables = (tables + 1) / 2;
            last++;
        }
        return Math.max(0, Math.min(round, last));
    }

    public int getPlayerCount() {
        return seats.length;
    }

    public Seat getSeat(int startNumber) {
        return seats[startNumber];
    }

    /** The start number the player holds (names compared ignoring case), or -1. */
    public int findPlayer(String name) {
        for (Seat seat : seats) {
            if (seat.name != null && seat.name.equalsIgnoreCase(name)) return seat.startNumber;
        }
        return -1;
    }

    public void setPlayer(int startNumber, String name) {
        seats[startNumber].name = name;
    }

    public void setStatus(int startNumber, int status) {
        seats[startNumber].status = status;
    }

    public void setTable(int startNumber, int table, int place) {
        seats[startNumber].table = table;
        seats[startNumber].place = place;
    }

    /** Adds penalty points to a start number. */
    public void punish(int startNumber, int points) {
        seats[startNumber].penalty += points;
    }
}
