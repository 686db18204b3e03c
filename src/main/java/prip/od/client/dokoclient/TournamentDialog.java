package prip.od.client.dokoclient;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import prip.od.shared.model.Tournament;

/**
 * Shows a tournament the player follows: the round, the player's own place and every start
 * number with its player, status, table, place and penalty points. Closing it leaves the
 * tournament view, which the console allows only to a player who takes no part.
 */
public class TournamentDialog extends JDialog
{
    private final JLabel roundLabel = new JLabel();
    private final JLabel textLabel = new JLabel();
    private final DefaultTableModel seats = new DefaultTableModel(
        new Object[] { "Startnr.", "Spieler", "Status", "Tisch", "Platz", "Strafpunkte" }, 0);

    public TournamentDialog()
    {
        setTitle("OD - Turnier");
        getContentPane().add(roundLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(seats)), BorderLayout.CENTER);
        getContentPane().add(textLabel, BorderLayout.SOUTH);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e)
            {
                DokoConsole.getInstance().leaveTournament();
            }
        });
        setSize(640, 260);
        setLocationRelativeTo(null);
    }

    public void update(Tournament tournament)
    {
        seats.setRowCount(0);
        for (int i = 0; i < tournament.getPlayerCount(); i++)
        {
            Tournament.Seat seat = tournament.getSeat(i);
            seats.addRow(new Object[] { seat.startNumber + 1, seat.name == null ? "" : seat.name,
                seat.status, seat.table, seat.place + 1, seat.penalty });
        }
    }

    public void setRound(int round)
    {
        roundLabel.setText("Turnierrunde " + round);
    }

    public void setText(String text)
    {
        textLabel.setText(text);
    }
}
