package prip.od.dokobasics.dokoengine;

import prip.od.doko.round.Player;
import prip.od.doko.round.Table;

/** The engine's table: the replicated table state and the players with their hands. */
public class Tisch {

    private Table zkTisch;
    private Player[] players;

    /** The replicated ("ZK") table state. */
    public Table getZKTisch() {
        return zkTisch;
    }

    /** The player on the seat, or null. */
    public Player GetSpielerBySitzplatz(int seat) {
        for (Player p : players) if (p != null && p.getSeat() == seat) return p;
        return null;
    }
}
