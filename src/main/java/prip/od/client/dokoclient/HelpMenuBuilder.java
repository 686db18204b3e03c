package prip.od.client.dokoclient;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Fills the in-game help menu: each entry opens a page of the help window.
 */
public class HelpMenuBuilder
{
    public void build(JMenu menu)
    {
        JMenuItem commands = new JMenuItem("Befehle im Tischchat");
        commands.addActionListener(e -> new HelpDialog());
        menu.add(commands);
        JMenuItem rules = new JMenuItem("Kurzregeln Doppelkopf");
        rules.addActionListener(e -> new HelpDialog().open("http://www.cardgame.example/client/ingamehelp/dokoquick.php"));
        menu.add(rules);
    }
}
