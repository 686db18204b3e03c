package prip.od.client.dokoclient.table;

import java.util.Vector;

/**
 * Holds the player pictures of a table window and places them again when the window changes.
 */
public class Overlay
{
    private final Vector<PlayerWindow> windows = new Vector<>();

    void add(PlayerWindow window)
    {
      windows.add(window);
    }

    void remove(PlayerWindow window)
    {
      windows.remove(window);
    }

    public void relayout()
    {
      for (PlayerWindow window : new Vector<>(windows))
        window.relayout();
    }
}
