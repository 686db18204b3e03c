package prip.od.shared.model;

/**
 * Checks an account name before the login is sent.
 */
public class NameValidator {

    /**
     * Parts a name must not contain, in any case: a name must not pass for the staff (the
     * violation notice names posing as a moderator or administrator, and "support" is the staff's
     * address) nor for a computer player (a seat held by a "Computer..." name counts as free).
     */
    private static final String[] FORBIDDEN = { "admin", "moderator", "support", "computer" };

    /**
     * Returns -1 for a name longer than 12 characters, -2 for one shorter than 3, -3 when it holds
     * anything but letters and digits, -4 when it holds a forbidden word, and 0 for a valid name.
     */
    public static int validate(String name) {
        if (name == null) name = "";
        if (name.length() > 12) return -1;
        if (name.length() < 3) return -2;
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isLetterOrDigit(name.charAt(i))) return -3;
        }
        String lower = name.toLowerCase();
        for (String word : FORBIDDEN) {
            if (lower.contains(word)) return -4;
        }
        return 0;
    }
}
