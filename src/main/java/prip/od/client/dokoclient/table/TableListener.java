package prip.od.client.dokoclient.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handling of the seats: a click on a taken seat opens the player's popup menu.
 */
public class TableListener extends MouseAdapter
{
    private final TableFrame frame;

    public TableListener(TableFrame frame)
    {
      this.frame = frame;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      SeatPanel seat = (SeatPanel) e.getSource();
      if (seat.getPlayerName() != null && seat.getPlayerName().length() > 0)
        frame.showPopup(seat.getPlayerName(), seat, e.getX(), e.getY());
    }
}
