/*
 * Sends tournament lines to a logged-in console through SettingsFrameTest's helpers and reads the
 * dialog they open. The labels and the plan table are taken from the dialog's BorderLayout
 * regions, so the checks follow the layout rather than component names. Closing the dialog goes
 * through a WINDOW_CLOSING event, as when the user closes it.
 */
package prip.od.client.dokoclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prip.od.client.dokoclient.SettingsFrameTest.logIn;
import static prip.od.client.dokoclient.SettingsFrameTest.receive;
import static prip.od.client.dokoclient.SettingsFrameTest.sent;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The TN lines of a logged-in console (alice), as SettingsFrameTest plays the server. */
class TournamentDialogTest {

    /**
     * Set from the open windows after the first line, since the console creates the dialog itself.
     */
    TournamentDialog dialog;

    @BeforeEach
    void setUp() throws Exception {
        logIn();
    }

    String label(String where) {
        // The layout component at a BorderLayout region, read as a label.
        return ((JLabel) ((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(where)).getText();
    }

    Object cell(int row, int column) {
        // The centre holds a scroll pane whose view is the plan table.
        JScrollPane pane = (JScrollPane) ((BorderLayout) dialog.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        return ((JTable) pane.getViewport().getView()).getValueAt(row, column);
    }

    void close() throws Exception {
        // Dispatched on the event thread so the dialog's close handling runs as for a real close.
        SwingUtilities.invokeAndWait(() -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)));
    }

    @Test
    void dialogFollowsTheTournamentAndLetsOnlyOthersLeave() throws Exception {
        // five start numbers, so two tables: the second round is the plan's last column
        receive(":TN:ini:5:bob:1:1:0:0:alice:1:1:1:0::0:1:2:0::0:1:3:0::0:2:0:0");
        // Picks the showing TournamentDialog that the ini line opened.
        for (Window w : Window.getWindows()) if (w instanceof TournamentDialog && w.isShowing()) dialog = (TournamentDialog) w;
        assertEquals("Turnierrunde 1", label(BorderLayout.NORTH));
        assertEquals("Du nimmst als Startnummer 2 an Tisch 1 auf Platz 2 an dieser Turnierrunde teil.", label(BorderLayout.SOUTH));

        receive(":TN:tab:1:2:0");
        receive(":TN:sta:0:2");
        receive(":TN:pun:0:3");
        receive(":TN:spi:carol:2");
        receive(":TN:rou:1");
        // After these updates alice sits at table 2 on place 1, and the plan shows the new cells.
        assertEquals("Du nimmst als Startnummer 2 an Tisch 2 auf Platz 1 an dieser Turnierrunde teil.", label(BorderLayout.SOUTH));
        assertEquals(List.of("bob", 2, 3, "carol"), List.of(cell(0, 1), cell(0, 2), cell(0, 5), cell(2, 1)));
        assertEquals("Turnierrunde 2", label(BorderLayout.NORTH));
        // a player cannot leave the tournament he takes part in
        close();
        assertTrue(dialog.isShowing());

        // An empty name on alice's start number means she no longer takes part, so the dialog may
        // close.
        receive(":TN:spi::1");
        assertEquals("Du nimmst nicht an diesem Turnier teil.", label(BorderLayout.SOUTH));
        close();
        assertFalse(dialog.isShowing());
        // Only the close that went through sends the leave line; the refused close sent nothing.
        assertEquals(List.of(":TN:ric"), sent);
    }
}
