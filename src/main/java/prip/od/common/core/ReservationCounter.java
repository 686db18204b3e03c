package prip.od.common.core;

import java.util.Enumeration;

import prip.od.doko.round.Table;

/**
 * Counts the free seats of the joined table that anyone may take: the free seats less those
 * kept for players who do not sit yet.
 */
public class ReservationCounter {

    public static int countUnreservedSeats(TableInfo info, Table game) {
        int free = game.getExtraSeats() + 4 - info.getPlayCount();
        for (Enumeration e = info.getReservations(); e.hasMoreElements();) {
            Player player = info.findPlayer(((Reservation) e.nextElement()).getName());
            if (player == null || player.getSeatState() < 0 || player.getSeatState() > 5) free--;
        }
        return Math.max(free, 0);
    }
}
