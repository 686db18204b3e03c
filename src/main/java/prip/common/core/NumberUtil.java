package prip.common.core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** Number texts in the German style, e.g. 1.234.567 and 47,5. */
public class NumberUtil {

    private static final DecimalFormatSymbols GERMAN = DecimalFormatSymbols.getInstance(Locale.GERMANY);

    /** Rounded to a whole number, with grouped thousands. */
    public static String format(double value) {
        return new DecimalFormat("#,##0", GERMAN).format(value);
    }

    /** With exactly the given number of decimals. */
    public static String formatDecimal(double value, int decimals) {
        return new DecimalFormat(decimals > 0 ? "#,##0." + "0".repeat(decimals) : "#,##0", GERMAN).format(value);
    }
}
