/*
 * Shows the date and time, formatted with German weekday and month names and centred in the panel.
 * A Swing timer calls update with the local clock every 1000 ms. The timer runs only between
 * addNotify and removeNotify, so it ticks only while the panel is in a displayable hierarchy. Time
 * passed to update from elsewhere is overwritten at the next tick.
 */
package prip.od.client.dokoclient.league;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * The lobby's clock: the date and time, centred. It advances every second while it is on screen.
 */
public class ClockPanel extends JPanel
{
  private final SimpleDateFormat format =
    new SimpleDateFormat("EEEE, d. MMMM yyyy - HH:mm:ss 'Uhr'", Locale.GERMANY);
  /**
   * A Swing Timer fires on the event dispatch thread, so the formatting and the repaint run there.
   */
  private final Timer timer = new Timer(1000, e -> update(System.currentTimeMillis()));
  private String text = "";

  public ClockPanel()
  {
    setOpaque(false);
    // Sets the text at once, so the first paint does not come up empty before the first tick.
    update(System.currentTimeMillis());
  }

  /** Shows the time, in ms since 1970. */
  public void update(long time)
  {
    text = format.format(new Date(time));
    repaint();
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    timer.start();
  }

  @Override
  public void removeNotify()
  {
    // The timer is stopped before the panel is taken down, so no tick repaints a removed panel.
    timer.stop();
    super.removeNotify();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                                      RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setFont(new Font("Verdana", Font.BOLD, 15));
    FontMetrics fm = g.getFontMetrics();
    g.setColor(new Color(139, 69, 19));
    // The baseline (height + ascent − descent) / 2 centres the glyphs vertically: for a height of
    // 30, ascent 15 and descent 4 it is 20.
    g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2,
                 (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
  }
}
