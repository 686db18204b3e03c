/*
 * Paints a fixed 360 by 185 rounded panel with a brown frame, with "Herzlich willkommen," above
 * the text given to showText, both lines centred. Each paint draws the current text, and showText
 * asks for a repaint.
 */
package prip.od.client.dokoclient.league;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * The lobby's greeting: a framed panel of fixed size that welcomes the player by the text shown.
 */
public class BannerPanel extends JPanel
{
  private static final int WIDTH = 360, HEIGHT = 185;

  private String text = "";

  public BannerPanel()
  {
    // Not opaque, so the parent shows through the corners outside the rounded rectangle.
    setOpaque(false);
    setSize(WIDTH, HEIGHT);
  }

  public void showText(String text)
  {
    this.text = text;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g2.setColor(new Color(205, 200, 177));
    // The width and height minus one keep the one-pixel outline inside the panel's bounds.
    g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 20, 20);
    g2.setColor(new Color(139, 69, 19));
    g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 20, 20);
    // The baselines sit 22 pixels above and 18 below the middle: with a height of 185 the middle
    // is 92, so they fall at 70 and 110.
    centre(g2, "Herzlich willkommen,", new Font("Verdana", Font.PLAIN, 15), getHeight() / 2 - 22);
    centre(g2, text, new Font("Verdana", Font.BOLD, 24), getHeight() / 2 + 18);
  }

  private void centre(Graphics2D g, String line, Font font, int baseline)
  {
    g.setFont(font);
    FontMetrics fm = g.getFontMetrics();
    // x is half the space left over, so text wider than the panel gets a negative x and is clipped
    // on both sides.
    g.drawString(line, (getWidth() - fm.stringWidth(line)) / 2, baseline);
  }
}
