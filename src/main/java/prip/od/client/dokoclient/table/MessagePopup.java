/*
 * Builds a player's popup menu from the frame's state: a disabled title item with the name, a
 * separator, then at most one action item.
 */
package prip.od.client.dokoclient.table;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import prip.od.client.dokoclient.DokoConsole;

/**
 * The popup menu of a player at the table: kibitzing at the player, or ending it.
 */
public class MessagePopup
{
    /**
     * Public so the caller can show it at the click point; dismiss hides it.
     */
    public JPopupMenu popup = new JPopupMenu();

    public MessagePopup(final TableFrame frame, final String playerName)
    {
      JMenuItem title = new JMenuItem(playerName);
      title.setEnabled(false);
      popup.add(title);
      popup.addSeparator();
      // While the frame kibitzes at any seat, only the stop item is offered, whoever was clicked.
      if (frame.getKibitzSeat() != -1)
      {
        JMenuItem stop = new JMenuItem("Kiebitzen beenden");
        stop.addActionListener(e -> frame.stopKibitz());
        popup.add(stop);
      }
      else if (!playerName.equalsIgnoreCase(DokoConsole.getInstance().getPlayerName())
        && frame.seatOfPlayer(playerName) != -1)
      {
        // Offered only for another player who holds a seat here; the own name, compared ignoring
        // case, gets no action.
        JMenuItem kibitz = new JMenuItem("Bei " + playerName + " kiebitzen");
        kibitz.addActionListener(e -> frame.startKibitz(playerName));
        popup.add(kibitz);
      }
    }

    public void dismiss()
    {
      popup.setVisible(false);
    }
}
