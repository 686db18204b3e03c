package prip.od.data.client;

/**
 * Money text for play money (OD-Dollar). Stakes, balances and bonuses are counted in units of
 * OD$0,05: 40 units are "OD$2,00".
 */
public class Currency {

    public static String format(long units) {
        return format(units, true);
    }

    /**
     * The amount in units of OD$0,05, with the "OD$" sign when withSign is set. A negative amount
     * gets a leading "-" and no "+" is ever added.
     */
    public static String format(long units, boolean withSign) {
        return formatCents(units * 5, withSign);
    }

    /** The same text for an amount in cents: 2050 is "OD$20,50". */
    public static String formatCents(long cents, boolean withSign) {
        long abs = Math.abs(cents);
        String text = (withSign ? "OD$" : "") + abs / 100 + "," + (abs % 100 < 10 ? "0" : "") + abs % 100;
        return cents < 0 ? "-" + text : text;
    }
}
