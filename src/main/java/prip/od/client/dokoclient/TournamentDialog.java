package prip.od.client.dokoclient;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import prip.od.shared.model.Tournament;

/**
 * Shows a tournament the player follows: the round, the player's own place and every start
 * number with its player, table, place and penalty points.
 */
public class TournamentDialog extends JDialog
{
    private final JLabel roundLabel = new JLabel();
    private final JLabel textLabel = new JLabel();
    private final DefaultTableModel seats = new DefaultTableModel(
        new Object[] { "Startnr.", "Spieler", "Tisch", "Platz", "Strafpunkte" }, 0);

    public TournamentDialog()
    {
        setTitle("OD - Turnier");
        getContentPane().add(roundLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(new JTable(seats)), BorderLayout.CENTER);
        getContentPane().add(textLabel, BorderLayout.SOUTH);
        setSize(450, 400);
        setLocationRelativeTo(null);
    }

    public void update(Tournament tournament)
    {
        seats.setRowCount(0);
        for (int i = 0; i < tournament.getPlayerCount(); i++)
        {
            Tournament.Seat seat = tournament.getSeat(i);
            seats.addRow(new Object[] { seat.startNumber + 1, seat.name == null ? "" : seat.name,
                seat.table, seat.place + 1, seat.penalty });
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
