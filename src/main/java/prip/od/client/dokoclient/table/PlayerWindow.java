/*
 * Shows one player's picture as a component on the frame's table panel. The constructor adds it
 * hidden and registers it with the Overlay, so the Overlay's relayout moves it when the window
 * changes. setPosition places it beside a seat through WindowPositions, and close takes it off
 * both the overlay and the panel.
 */
package prip.od.client.dokoclient.table;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JComponent;

import prip.od.client.dokoclient.liga.WindowPositions;

/**
 * The picture of a player, loaded from the player's address and shown beside the seat at a
 * relative position 0..3.
 */
public class PlayerWindow extends JComponent
{
    private final Overlay overlay;
    private final TableFrame frame;
    private Image image = null;
    private int position = 0;

    public PlayerWindow(Overlay overlay, TableFrame frame, String address)
    {
      this.overlay = overlay;
      this.frame = frame;
      try
      {
        // Toolkit images load lazily; passing this component as observer to drawImage repaints it
        // as data arrives. A malformed address leaves image null, which paints nothing.
        image = Toolkit.getDefaultToolkit().createImage(new URL(address));
      }
      catch (Exception e)
      {
        image = null;
      }
      setVisible(false);
      frame.tablePanel.add(this);
      overlay.add(this);
    }

    public void setPosition(int position)
    {
      this.position = position;
      relayout();
    }

    void relayout()
    {
      // The size is always avatarSize, 50 by 50; only the corner depends on the position and the
      // frame's current layout.
      Point p = WindowPositions.avatarLocation(position, frame);
      setBounds(p.x, p.y, WindowPositions.avatarSize.width, WindowPositions.avatarSize.height);
    }

    public void close()
    {
      setVisible(false);
      overlay.remove(this);
      frame.tablePanel.remove(this);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      if (image != null)
        g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
    }
}
