package prip.od.client.dokoclient;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * The in-game help window. It opens on the list of chat commands; {@link #open} shows a help
 * page instead.
 */
public class HelpDialog extends JFrame
{
    private final JEditorPane page = new JEditorPane("text/html", "");

    public HelpDialog()
    {
        super("OD - Ingame-Hilfe");
        page.setEditable(false);
        page.setText("<html><body style='font-family:Tahoma; font-size:10px'><b>Befehle im Tischchat</b>"
            + "<p><b>/kieb Name</b> - bei einem Spieler am Tisch kiebitzen"
            + "<br><b>/kiebstop</b> - das Kiebitzen beenden"
            + "<br><b>/?</b>, <b>/hilfe</b>, <b>/help</b>, <b>/befehle</b> - diese Hilfe"
            + "<br><b>/regeln</b>, <b>/ddvregeln</b>, <b>/regelwerk</b> - die Kurzregeln"
            + "<br><b>/dodgeregeln</b> - die Dodge-Regeln (Web)"
            + "<br><b>/dodge</b> [Name] - Platz und Punkte in der Dodgewertung</body></html>");
        getContentPane().add(new JScrollPane(page));
        setSize(500, 400);
        setLocationRelativeTo(null);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /** Shows the page of the address; if it cannot be read, the address itself. */
    public void open(String url)
    {
        try
        {
            URL address = new URL(url);
            // setPage reads in the background and reports no failure, so the address is tried first.
            address.openStream().close();
            page.setPage(address);
        }
        catch (IOException e)
        {
            page.setText("<html><body>Die Seite " + url + " ist nicht erreichbar.</body></html>");
        }
    }
}
