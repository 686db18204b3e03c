package prip.od.client.dokoclient.tablelist;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One step of a question wizard: a question, one button per answer and optional check boxes, each
 * with its description. A state above 0 enables an answer; others show it greyed out.
 */
public class ChoiceDialog extends JDialog {

	private static final Font FONT = new Font("Tahoma", Font.PLAIN, 11);

	private final JPanel choices = new JPanel(new GridBagLayout());
	private JButton pressed = null;

	public ChoiceDialog(Frame owner, String question) {
		super(owner, "OD Tischwahl", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JLabel label = new JLabel("<html><div style='width:300px'>" + question + "</div></html>");
		label.setFont(FONT.deriveFont(Font.BOLD));
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 6, 10));
		choices.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(choices, BorderLayout.CENTER);
	}

	/** An answer button; pressing it closes the dialog and showDialog returns it. */
	public void addOption(String label, int state, String description) {
		JButton button = new JButton(label);
		button.addActionListener(e -> {
			pressed = button;
			dispose();
		});
		addRow(button, state, description);
	}

	public JCheckBox addCheckBox(String label, int state, String description) {
		JCheckBox box = new JCheckBox(label);
		addRow(box, state, description);
		return box;
	}

	/** Shows the dialog modally; the pressed answer, or null when it was closed without one. */
	public JButton showDialog() {
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return pressed;
	}

	private void addRow(JComponent choice, int state, String description) {
		choice.setFont(FONT);
		choice.setEnabled(state > 0);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = choices.getComponentCount() / 2;
		c.insets = new Insets(3, 0, 3, 8);
		c.fill = GridBagConstraints.HORIZONTAL;
		choices.add(choice, c);
		JLabel text = new JLabel(description == null ? "" : "<html><div style='width:300px'>" + description + "</div></html>");
		text.setFont(FONT);
		text.setEnabled(state > 0);
		c.gridx = 1;
		c.weightx = 1;
		choices.add(text, c);
	}
}
