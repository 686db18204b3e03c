/*
 * Paints one seat as a rounded green box and computes where it sits in the frame. Every location
 * derives from locate, which reads the content pane's width and the table area's height between
 * the table top and bottomPanel; refreshSeatLabels maps positions 4 and up onto that. The name and
 * position setters place the seat again at once, and the label setters only repaint. The flag,
 * rating, balance and text setters change state without repainting, so those changes show at the
 * next paint. Mouse presses go to the TableListener added in the constructor and removed by
 * release.
 */
package prip.od.client.dokoclient.table;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JComponent;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.data.client.Currency;

/**
 * One seat of the table window: the player's name, the label and sub label of the game
 * ("Bereit", "Re", "2 Stiche") and the markers (flags 0 balance, 1 rating, 2 dealer, 3 Re,
 * 4 spectators, 5 rotation, 6 status).
 * <p>
 * The relative position says where it stands: 0 bottom (the viewed seat), 1 left, 2 top,
 * 3 right, 4..7 sitting out beside position 0..3, 8 plus the seat while the seats are drawn.
 */
public class SeatPanel extends JComponent
{
    /**
     * Size of every seat; locate, refreshSeatLabels and the pictures and markers beside a seat use
     * it for spacing.
     */
    public static final Dimension SEAT_SIZE = new Dimension(105, 70);
    public static final Dimension DEALER_SIZE = new Dimension(20, 20);

    private final TableFrame frame;
    /**
     * Starts at 8, seat 0 of the draw layout, until setRelativePosition is called.
     */
    private int position = 8;
    private String playerName = null;
    /**
     * Indexed by the flag numbers in the class comment; setFlag with an index outside 0..6 throws.
     */
    private final boolean[] flags = new boolean[7];
    private int rating;
    private int balance;
    private String spectatorText = "";
    private String hesitateText = "";
    private String statusText = "";
    private String label = "";
    private String subLabel = "";
    private boolean marked = false;

    public SeatPanel(int seat, TableListener listener, TableFrame frame)
    {
      this.frame = frame;
      addMouseListener(listener);
      setVisible(false);
    }

    /** The top left corner of the seat at relative position 0..3. */
    public static Point locate(int position, TableFrame frame)
    {
      // h is the table area's height; middle lies half the bottom offset above its lower edge, and
      // seats 1 and 3 are centred on it. With w = 800, position 0 gets x = 400 + 115 = 515 and y =
      // h - 72.
      int w = frame.getContentPane().getSize().width;
      int h = frame.bottomPanel.getLocation().y - frame.getTableTopY();
      int middle = h - frame.getBottomOffset() / 2;
      if (position == 0)
        return new Point(w / 2 + 115, h - SEAT_SIZE.height - 2);
      if (position == 1)
        return new Point(10, middle - SEAT_SIZE.height / 2);
      if (position == 2)
        return new Point(w / 2 - SEAT_SIZE.width / 2, h - frame.getBottomOffset() + 2);
      // Any position other than 0..2 falls through to the right seat.
      return new Point(w - SEAT_SIZE.width - 10, middle - SEAT_SIZE.height / 2);
    }

    /** Places the seat for its relative position and the window's size. */
    public void refreshSeatLabels()
    {
      Point p;
      if (position <= 3)
      {
        p = locate(position, frame);
      }
      else if (position <= 7)
      {
        // Positions 4..7 start at the spot of position 0..3 and move by a seat's size plus 5 px: 6
        // to the right, 5 down, 4 and 7 up. For position 5 that is y = middle - 35 + 75.
        p = locate(position - 4, frame);
        if (position == 6)
          p.x += SEAT_SIZE.width + 5;
        else
          p.y += (position == 5 ? 1 : -1) * (SEAT_SIZE.height + 5);
      }
      else
      {
        // Positions 8 and up come from the frame's seat layout, index position - 8 out of extra
        // seats plus 4; the shift of 45 - 52 = -7 px puts the seat's middle about 45 px right of
        // the returned point.
        p = frame.seatLocation(true, position - 8, frame.getGame().getExtraSeats() + 4);
        p.x += 45 - SEAT_SIZE.width / 2;
      }
      setBounds(p.x, p.y, SEAT_SIZE.width, SEAT_SIZE.height);
      // Seats 0..3 show even when empty, painted as "(frei)"; the other positions show only while
      // a player sits there.
      setVisible(position <= 3 || playerName != null);
      repaint();
    }

    /** 1 while a player sits here (the seat shows speech bubbles), else 0. */
    public int getState()
    {
      return playerName != null ? 1 : 0;
    }

    /** The bubble's place: the relative position 0..3, 4 for none. */
    public int getBubblePosition()
    {
      return position <= 3 ? position : 4;
    }

    public void setRelativePosition(int position)
    {
      this.position = position;
      refreshSeatLabels();
    }

    String getPlayerName()
    {
      return playerName;
    }

    public void setPlayerName(String name)
    {
      playerName = name;
      refreshSeatLabels();
    }

    public void setFlag(int flag, boolean on)
    {
      flags[flag] = on;
    }

    public void setRating(int rating)
    {
      this.rating = rating;
    }

    public void setBalance(int balance)
    {
      this.balance = balance;
    }

    public void setSpectatorText(String text)
    {
      spectatorText = text;
    }

    public void setHesitateText(String text)
    {
      hesitateText = text;
    }

    public void setStatusText(String text)
    {
      statusText = text;
    }

    public void setLabel(String text)
    {
      label = text;
      repaint();
    }

    public void setSubLabel(String text)
    {
      subLabel = text;
      repaint();
    }

    /** Shows or hides the seat's turn marker. */
    public void setVisibleSeat(boolean visible)
    {
      marked = visible;
      repaint();
    }

    public void release(TableListener listener)
    {
      removeMouseListener(listener);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
      // Paints from scratch on each call: the box, a yellow double border while marked, then text
      // rows at the fixed baselines 16, 30, 43, 55 and 66 within the 70 px height.
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      int w = getWidth();
      int h = getHeight();
      g2.setColor(new Color(0, 80, 0));
      g2.fillRoundRect(0, 0, w - 1, h - 1, 10, 10);
      g2.setColor(marked ? Color.yellow : new Color(0, 50, 0));
      g2.drawRoundRect(0, 0, w - 1, h - 1, 10, 10);
      if (marked)
        g2.drawRoundRect(1, 1, w - 3, h - 3, 8, 8);

      int x = 5;
      // With the dealer flag the icon takes the top left corner and the name moves right by 20 + 2
      // px, to x = 27.
      if (flags[2])
      {
        // Loaded from the resources on each paint; a null image skips the icon but the name still
        // moves right.
        Image dealer = DokoConsole.getResources().loadImage("iDealer");
        if (dealer != null)
          g2.drawImage(dealer, 3, 1, DEALER_SIZE.width, DEALER_SIZE.height, this);
        x += DEALER_SIZE.width + 2;
      }
      g2.setFont(new Font("Arial", Font.BOLD, 12));
      g2.setColor(Color.white);
      g2.drawString(playerName == null ? "(frei)" : playerName, x, 16);
      if (flags[3])
      {
        g2.setColor(Color.red);
        g2.fillRect(w - 26, 3, 22, 15);
        g2.setColor(Color.white);
        g2.drawString("Re", w - 23, 15);
      }

      g2.setFont(new Font("Arial", Font.BOLD, 12));
      g2.setColor(Color.yellow);
      g2.drawString(label, 5, 30);
      g2.setFont(new Font("Arial", Font.PLAIN, 11));
      g2.setColor(Color.white);
      g2.drawString(subLabel, 5, 43);

      g2.setFont(new Font("Arial", Font.PLAIN, 9));
      g2.setColor(Color.orange);
      // Each part shows only with its flag: with flags 1 and 0 set and rating 1500, the row reads
      // "Wertung 1500  " followed by the balance as Currency formats it; with neither flag the row
      // is empty.
      String info = (flags[1] ? "Wertung " + rating + "  " : "") + (flags[0] ? Currency.format(balance, true) : "");
      g2.drawString(info, 5, 55);
      // Flags 4, 5 and 6 add the spectator, rotation and status texts, in that order, to the last
      // row.
      String more = (flags[4] ? "Kiebitz: " + spectatorText + "  " : "") + (flags[5] ? "Rotation: " + hesitateText + "  " : "")
        + (flags[6] ? statusText : "");
      g2.setColor(new Color(238, 232, 170));
      g2.drawString(more, 5, 66);
    }
}
