package prip.od.doko.round;

import java.awt.Point;

/**
 * The seats of a table after seat moves: each point moves a player from seat x to seat y (a
 * value outside 0..5 stands for no seat).
 */
public class Layout {

    private final boolean[] occupied = new boolean[Table.MAX_SLOT + 1];
    private int[] placement = new int[0];

    public Layout(Table table) {
        for (int i = 0; i < occupied.length; i++) occupied[i] = table.getPlayer(i).isOccupied();
    }

    public void setPositions(Point[] moves) {
        placement = new int[moves.length * 2];
        for (int i = 0; i < moves.length; i++) {
            if (moves[i].x >= 0 && moves[i].x < occupied.length) occupied[moves[i].x] = false;
            if (moves[i].y >= 0 && moves[i].y < occupied.length) occupied[moves[i].y] = true;
            placement[2 * i] = moves[i].x;
            placement[2 * i + 1] = moves[i].y;
        }
    }

    public boolean[] getOccupied() {
        return occupied;
    }

    /** The moves as pairs from, to. */
    public int[] getPlacement() {
        return placement;
    }
}
