package prip.od.doko.round;

/**
 * The result of a game: parties, card points (Augen) and tricks of Re and Kontra, the winner and
 * the game value with its extra points, counted as the result window lists them.
 */
public class RoundTracker {

    private final RoundAnalysis analysis;
    private final int[] parties;

    public RoundTracker(GameState game) {
        analysis = new RoundAnalysis(game);
        parties = analysis.seatOutcomes();
    }

    /** All cards are played, so the game can be scored. */
    public boolean isValid() {
        return analysis.stage() == 3;
    }

    /** The category: 0 normal, 1 wedding, 2.. solos, 10 silent wedding; -1 before the end. */
    public int getGameType() {
        return analysis.category();
    }

    /** The party of the position: 1 Re, 2 Kontra, 0 unknown. */
    public int getParty(int pos) {
        return parties[pos];
    }

    public int getReCount() {
        return count(1);
    }

    public int getKontraCount() {
        return count(2);
    }

    private int count(int party) {
        int n = 0;
        for (int p : parties) if (p == party) n++;
        return n;
    }

    /** The position playing alone against three, else negative. */
    public int getSoloPlayer() {
        return analysis.soloSeat();
    }

    /** 3 when one plays against three, else -1. */
    public int getMultiplier() {
        return analysis.soloSeat() >= 0 ? 3 : -1;
    }

    public int pointsOfRe() {
        return analysis.pointsForTeam(true);
    }

    public int pointsOfKontra() {
        return analysis.pointsForTeam(false);
    }

    public int getReTricks() {
        return analysis.countWinningTricks(true);
    }

    public int getKontraTricks() {
        return analysis.countWinningTricks(false);
    }

    /** The announcement level of each position, 0 none. */
    public int[] getAnnouncements() {
        return analysis.announcementLevels();
    }

    /** The highest level Re announced: 1 Re, 3..6 keine 90 .. schwarz; 0 none. */
    public int getReAnnouncement() {
        return analysis.highestLevel(true, parties);
    }

    /** The highest level Kontra announced: 2 Kontra, 3..6; 0 none. */
    public int getKontraAnnouncement() {
        return analysis.highestLevel(false, parties);
    }

    /** The Augen Re needs to win: -1 all tricks, -2 one trick. */
    public static int getReThreshold(int re, int kontra) {
        return threshold(re, kontra, re < 1 && kontra >= 2 ? 120 : 121);
    }

    /** The Augen Kontra needs to win: -1 all tricks, -2 one trick. */
    public static int getKontraThreshold(int re, int kontra) {
        return threshold(kontra, re, re < 1 && kontra >= 2 ? 121 : 120);
    }

    private static int threshold(int own, int other, int plain) {
        if (own >= 3) return own == 6 ? -1 : 151 + 30 * (own - 3);
        if (other >= 3) return other == 6 ? -2 : 90 - 30 * (other - 3);
        return plain;
    }

    /** 1 Re won, 0 Kontra won, -1 no winner or the game is not over. */
    public int winner() {
        if (!isValid()) return -1;
        if (reaches(getReThreshold(getReAnnouncement(), getKontraAnnouncement()), pointsOfRe(), getReTricks(), getKontraTricks()))
            return 1;
        if (reaches(getKontraThreshold(getReAnnouncement(), getKontraAnnouncement()), pointsOfKontra(), getKontraTricks(), getReTricks()))
            return 0;
        return -1;
    }

    private static boolean reaches(int threshold, int points, int tricks, int otherTricks) {
        if (threshold == -1) return otherTricks == 0;
        if (threshold == -2) return tricks > 0;
        return points >= threshold;
    }

    /** Kontra won against the Re pair ("gegen die Alten"). */
    public boolean isKontraWinAgainstRe() {
        return winner() == 0 && analysis.soloSeat() == -1;
    }

    public int[] getReDoppelkopfTricks() {
        return analysis.doppelkopfTricks(true);
    }

    public int[] getKontraDoppelkopfTricks() {
        return analysis.doppelkopfTricks(false);
    }

    public int[] getReFoxTricks() {
        return analysis.foxTricks(true);
    }

    public int[] getKontraFoxTricks() {
        return analysis.foxTricks(false);
    }

    /** 1 Re's, 2 Kontra's Karlchen won the last trick, 0 none. */
    public int getKarlchenResult() {
        return analysis.karlchenParty();
    }

    /** The game value from Re's side, one player's share. */
    public int pointsAwarded() {
        int w = winner();
        int sign = w == 1 ? 1 : w == 0 ? -1 : 0;
        int re = getReAnnouncement();
        int kontra = getKontraAnnouncement();
        int v = sign;
        for (int pt = 90; pt > 0; pt -= 30) {
            if (w != 0 && pointsOfKontra() < pt) v++;
            else if (w != 1 && pointsOfRe() < pt) v--;
        }
        if (w != 0 && getKontraTricks() == 0) v++;
        else if (w != 1 && getReTricks() == 0) v--;
        if (re >= 1) v += 2 * sign;
        if (kontra >= 2) v += 2 * sign;
        for (int level = 3; level <= 6; level++) {
            if (re >= level) v += sign;
            if (kontra >= level) v += sign;
            int required = (7 - level) * 30;
            if (w != 0 && pointsOfRe() >= required && kontra >= level) v++;
            if (w != 1 && pointsOfKontra() >= required && re >= level) v--;
        }
        if (isKontraWinAgainstRe()) v--;
        v += getReDoppelkopfTricks().length - getKontraDoppelkopfTricks().length;
        v += getReFoxTricks().length - getKontraFoxTricks().length;
        int karlchen = getKarlchenResult();
        return v + (karlchen == 1 ? 1 : karlchen == 2 ? -1 : 0);
    }

    /** The game value from the lone player's side in a game of one against three, else from the winners' side. */
    public int getPoints() {
        return winner() == 0 && analysis.soloSeat() < 0 ? -pointsAwarded() : pointsAwarded();
    }

    /** 1 when the position's party won. */
    public int getWinFlag(int pos) {
        int w = winner();
        return w >= 0 && parties[pos] == 2 - w ? 1 : 0;
    }
}
