package prip.od.client.dokoclient;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an internal error report as text the user can select and copy for the support. It does
 * not block the caller.
 */
public class ErrorReportDialog extends JDialog
{
    private final JTextArea text = new JTextArea(14, 50);

    public ErrorReportDialog()
    {
        setTitle("OD - Interner Fehler");
        text.setEditable(false);
        text.setLineWrap(true);
        getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        getContentPane().add(ok, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    public void setMessage(String message)
    {
        text.setText(message);
        text.setCaretPosition(0);
    }
}
