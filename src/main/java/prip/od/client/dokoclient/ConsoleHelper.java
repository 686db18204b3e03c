package prip.od.client.dokoclient;

/**
 * Helpers of the console. The console makes one when it starts; the text helpers are static.
 */
public class ConsoleHelper
{
    public ConsoleHelper(DokoConsole console)
    {
    }

    /** The text made safe for an HTML dialog: null reads as "", markup characters are escaped. */
    public static String sanitize(String text)
    {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
