package prip.od.client.dokoclient.table;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Marks the seat that took the last trick and leads the next one, below the seat at its
 * relative position.
 */
public class LeaderMarker extends JLabel
{
    private final TableFrame frame;

    LeaderMarker(TableFrame frame)
    {
      super("Aufspiel", SwingConstants.CENTER);
      this.frame = frame;
      setFont(new Font("Arial", Font.BOLD, 11));
      setForeground(Color.yellow);
      setVisible(false);
    }

    /** Shows the marker at relative position 0..3; -1 hides it. */
    public void setPosition(int position)
    {
      if (getParent() == null)
        frame.tablePanel.add(this);
      if (position < 0 || position > 3)
      {
        setVisible(false);
        return;
      }
      Point p = SeatPanel.locate(position, frame);
      setBounds(p.x, p.y + SeatPanel.SEAT_SIZE.height + 1, SeatPanel.SEAT_SIZE.width, 14);
      setVisible(true);
    }
}
