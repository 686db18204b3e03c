package prip.od.b.achievements;

/**
 * Short names of the league classes: 20 Koenigsliga, 19 Erste Liga, 18 Zweite Liga and
 * 1 Qualifikation. A seat label is the short name followed by the seat number, e.g. "KL3".
 */
public class LeagueClassNames {

    private static final int[] IDS = { 20, 19, 18, 1 };
    private static final String[] NAMES = { "KL", "1L", "2L", "QL" };

    /** The two-character name of a class, "--" for an unknown one. */
    public static String getClassName(int classId) {
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == classId) return NAMES[i];
        }
        return "--";
    }

    public static String getName(int classId) {
        return getClassName(classId);
    }

    /**
     * The order of the class a seat label belongs to, higher for a higher class (4 for the
     * Koenigsliga down to 1 for the Qualifikation), or -1 when the label is no seat label.
     */
    public static int getRankOrder(String seatLabel) {
        if (seatLabel == null || seatLabel.length() < 3) return -1;
        for (int i = 2; i < seatLabel.length(); i++) {
            if (!Character.isDigit(seatLabel.charAt(i))) return -1;
        }
        for (int i = 0; i < NAMES.length; i++) {
            if (seatLabel.startsWith(NAMES[i])) return NAMES.length - i;
        }
        return -1;
    }
}
