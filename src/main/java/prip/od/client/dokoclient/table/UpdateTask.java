/*
 * Debounces refreshes with a one-shot Swing timer: each trigger restarts the 250 ms countdown, so
 * only the last of several close calls leads to frame.refreshAll.
 */
package prip.od.client.dokoclient.table;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Refreshes the whole table window shortly after seat changes; a burst of changes gives one
 * refresh.
 */
public class UpdateTask implements ActionListener
{
    private static final int DELAY_MS = 250;

    private final TableFrame frame;
    private Timer timer;

    public UpdateTask(TableFrame frame)
    {
      this.frame = frame;
      timer = new Timer(DELAY_MS, this);
      timer.setRepeats(false);
    }

    public void trigger()
    {
      if (timer != null)
        timer.restart();
    }

    public void shutdown()
    {
      if (timer != null)
        timer.stop();
      // Once timer is null, trigger and any later firing do nothing, and the task cannot be
      // started again.
      timer = null;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      // The null check keeps a firing that runs after shutdown from refreshing the frame.
      if (timer != null)
        frame.refreshAll();
    }
}
