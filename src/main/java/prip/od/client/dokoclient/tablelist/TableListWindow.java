/*
 * Lays out the table selection window: the tab pane in the centre, and below it an HTML info pane
 * above a right-aligned row of three buttons. The window holds no table data itself. The
 * controller fills the tabs through getTabs and writes the selected table's info through
 * setInfoText. It also receives every button press and the title refresh.
 */
package prip.od.client.dokoclient.tablelist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;

import prip.od.client.dokoclient.DokoConsole;

/**
 * The table selection window ("OD Tischwahl"): the tabs of tables that the controller fills, the
 * info block of the selected table and the buttons to join, auto-join and open a table.
 */
public class TableListWindow extends JFrame {

	private final TableListController controller;
	private final JTabbedPane tabs = new JTabbedPane();
	private final JEditorPane info = new JEditorPane("text/html", "");

	public TableListWindow(TableListController controller) {
		super("OD Tischwahl");
		this.controller = controller;
		// Closing only hides the window, so the same frame and its tabs can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		info.setEditable(false);
		// Activated links are passed to the console by their description, the href as written,
		// which is set even when the href is not a valid URL.
		info.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				DokoConsole.getInstance().openUrl(e.getDescription());
			}
		});
		JScrollPane infoPane = new JScrollPane(info);
		// The width of 0 is ignored in the south BorderLayout slot, which stretches the pane; only
		// the 90 px height counts.
		infoPane.setPreferredSize(new Dimension(0, 90));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton(buttons, "Tisch betreten", e -> controller.joinSelectedTable());
		addButton(buttons, "Automatisch zuteilen", e -> controller.autoJoinTable());
		addButton(buttons, "Eigenen Tisch eröffnen", e -> controller.openCreateTableDialog());
		JPanel south = new JPanel(new BorderLayout());
		south.add(infoPane, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	public JTabbedPane getTabs() {
		return tabs;
	}

	public void setInfoText(String html) {
		info.setText(html);
		// The caret is put back at 0 so the view shows the start of the new text.
		info.setCaretPosition(0);
	}

	/** The player list changed: the title's counts are read again. */
	public void refresh() {
		controller.updateWindowTitle();
	}

	private static void addButton(JPanel panel, String label, ActionListener action) {
		JButton button = new JButton(label);
		button.addActionListener(action);
		panel.add(button);
	}
}
