/*
 * Shows a list table's scorecard in a read-only JTable whose model is rebuilt on each setGame
 * call. The rebuilt model has a header of seat names, one row per game and a final total row.
 * Closing the window neither hides nor disposes it; instead every registered DialogCloseListener
 * is told, and the listener decides what becomes of the window.
 */
package prip.od.client.dokoclient.table;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import prip.od.doko.scoring.Scorecard;

/**
 * The list score window of a list table: one row per game played with each seat's points, the
 * solos marked, and the totals.
 */
public class TableListWindow extends JFrame
{
    private final String[] playerNames;
    /**
     * Every cell is read-only; setDataVector later swaps rows and columns without affecting this
     * override.
     */
    private final DefaultTableModel model = new DefaultTableModel()
      {
        @Override
        public boolean isCellEditable(int row, int column)
        {
          return false;
        }
      };
    private final Vector<DialogCloseListener> closeListeners = new Vector<>();

    public TableListWindow(String[] playerNames, int games, int rounds)
    {
      super(title(games, rounds));
      this.playerNames = playerNames;
      getContentPane().add(new JScrollPane(new JTable(model)));
      // The window stays open on close, so hiding or disposing it is left to the close listeners.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter()
        {
          @Override
          public void windowClosing(WindowEvent e)
          {
            // Iterates over a copy, so a listener may remove itself or others during the call
            // without disturbing the loop.
            for (DialogCloseListener listener : new Vector<>(closeListeners))
              listener.onListWindowClosed(TableListWindow.this);
          }
        });
      setSize(420, 360);
      setLocationRelativeTo(null);
    }

    public void addCloseListener(DialogCloseListener listener)
    {
      closeListeners.add(listener);
    }

    public void removeCloseListener(DialogCloseListener listener)
    {
      closeListeners.remove(listener);
    }

    /** Shows the games and totals of the list. */
    public void setGame(Scorecard list)
    {
      setTitle(title(list.getGameCount(), list.getRounds()));
      int players = list.getPlayers();
      Vector<String> columns = new Vector<>();
      columns.add("Spiel");
      for (int seat = 0; seat < players; seat++)
        columns.add(seat < playerNames.length && playerNames[seat].length() > 0 ? playerNames[seat] : "Platz " + (seat + 1));
      Vector<Vector<String>> rows = new Vector<>();
      for (int game = 0; game < list.getGameCount(); game++)
      {
        Vector<String> row = new Vector<>();
        // Games are numbered from 1, and any type other than TYPE_MULTI_PLACE gets " Solo"
        // appended, so game index 2 of a solo type shows "3 Solo".
        row.add((game + 1) + (list.getGameType(game) != Scorecard.TYPE_MULTI_PLACE ? " Solo" : ""));
        for (int seat = 0; seat < players; seat++)
          row.add(String.valueOf(list.getGameScore(seat, game)));
        rows.add(row);
      }
      Vector<String> total = new Vector<>();
      total.add("Summe");
      // One total cell per score that getPlayerScores returns, counted apart from the players
      // value used for the header.
      for (int score : list.getPlayerScores())
        total.add(String.valueOf(score));
      rows.add(total);
      // setDataVector replaces both rows and columns, so the JTable rebuilds its header with the
      // current names.
      model.setDataVector(rows, columns);
    }

    private static String title(int games, int rounds)
    {
      // games comes first in the parameters but second in the text: (12, 6) gives "Listentabelle
      // (6 Runden, 12 Spiele gespielt)".
      return "Listentabelle (" + rounds + " Runden, " + games + " Spiele gespielt)";
    }
}
