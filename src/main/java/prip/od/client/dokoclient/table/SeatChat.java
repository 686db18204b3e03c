/*
 * Shows a seat's bubble text by writing it into the frame's shared bubbleTexts array and
 * repainting the glass pane, which draws it; a one-shot timer clears the slot after SHOW_MS.
 */
package prip.od.client.dokoclient.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * The speech bubble of one seat: shows a text in {@code TableFrame.bubbleTexts} for a few seconds.
 */
public class SeatChat implements ActionListener
{
    private static final int SHOW_MS = 3000;

    private final int seat;
    private final TableFrame frame;
    private final Timer timer;

    public SeatChat(int seat, TableFrame frame)
    {
      this.seat = seat;
      this.frame = frame;
      timer = new Timer(SHOW_MS, this);
      timer.setRepeats(false);
    }

    public void setMessage(String text)
    {
      frame.bubbleTexts[seat] = text;
      // A restart resets the countdown, so a newer message within 3 s gets its full time.
      timer.restart();
      frame.getGlassPane().repaint();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // Fires on the event thread once 3 s pass without a newer message; null empties the seat's
      // slot.
      frame.bubbleTexts[seat] = null;
      frame.getGlassPane().repaint();
    }
}
