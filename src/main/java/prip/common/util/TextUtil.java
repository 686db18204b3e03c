package prip.common.util;

import java.util.regex.Pattern;

/** Helpers for texts. */
public class TextUtil {

    /** The parts between the separators, empty parts included. */
    public static String[] split(String text, String separator) {
        return text.split(Pattern.quote(separator), -1);
    }

    /** Every occurrence of from replaced by to. */
    public static String replace(String text, String from, String to) {
        return text.replace(from, to);
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
    }
}
