/*
 * Shows a login form with fixed pixel positions, a load progress bar and a state line, and passes
 * the login on to the console. The console drives the panel through setPanelState, setProgress,
 * showError and the two queue methods. Pressing the button or Enter in the password field calls
 * console.submitLogin with the name and password, but only while the button is enabled, which
 * setPanelState allows in states 3 and 4. Any state other than 4 clears a shown error.
 */
package prip.od.client.dokoclient;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

/**
 * The login panel: name, password, the load progress of the resources and the login state. The
 * console sets its state: 0 already started, 1 connecting, 3 connected, 4 denied or name given,
 * 5 login requested, 6 login sent, 7 login queue, 8 joined, 9 left, 10 initial.
 */
public class LoginPanel extends JPanel implements ActionListener
{
    /**
     * Public, so code outside the panel can read or prefill the name and password directly.
     */
    public JTextField nameField = new JTextField();
    public JPasswordField passwordField = new JPasswordField();

    private final DokoConsole console;
    private final JButton loginButton = new JButton("Einloggen");
    private final JProgressBar progressBar = new JProgressBar(0, 100);
    private final JLabel stateLabel = new JLabel();
    private final JLabel errorLabel = new JLabel();
    /**
     * Starts at 10, the initial state, which the constructor also applies to the controls.
     */
    private int panelState = 10;

    public LoginPanel(DokoConsole console)
    {
        this.console = console;
        // With no layout manager, each child shows only where its setBounds places it, so any new
        // control needs its own bounds.
        setLayout(null);
        setBackground(new Color(0xf0f0e0));
        JLabel title = new JLabel("Kartentisch Ligakonsole " + DokoConsole.VERSION);
        title.setFont(new Font("Arial", Font.BOLD, 20));
        title.setBounds(40, 30, 520, 30);
        add(title);
        JLabel nameLabel = new JLabel("Name:");
        nameLabel.setBounds(120, 120, 100, 25);
        add(nameLabel);
        nameField.setBounds(220, 120, 200, 25);
        add(nameField);
        JLabel passwordLabel = new JLabel("Passwort:");
        passwordLabel.setBounds(120, 160, 100, 25);
        add(passwordLabel);
        passwordField.setBounds(220, 160, 200, 25);
        add(passwordField);
        loginButton.setBounds(220, 200, 200, 28);
        add(loginButton);
        stateLabel.setBounds(40, 260, 520, 25);
        add(stateLabel);
        errorLabel.setForeground(Color.red);
        errorLabel.setBounds(40, 290, 520, 40);
        add(errorLabel);
        progressBar.setStringPainted(true);
        progressBar.setBounds(40, 440, 520, 20);
        add(progressBar);
        loginButton.addActionListener(this);
        // Enter in the password field fires the same action as the button.
        passwordField.addActionListener(this);
        // The button stays disabled and the state line empty until the console reports a
        // connection.
        setPanelState(10);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Enter in the password field still fires while the button is disabled, so this check
        // limits sending to states 3 and 4.
        if (loginButton.isEnabled())
        {
            errorLabel.setText("");
            console.submitLogin(nameField.getText(), new String(passwordField.getPassword()));
        }
    }

    public void setPanelState(int state)
    {
        panelState = state;
        // Logging in is offered while connected and not yet sent.
        loginButton.setEnabled(state == 3 || state == 4);
        // States 2, 4 and 7 leave the state line as it was; in state 7, showQueue or
        // showQueueUnknown write it.
        if (state == 0) stateLabel.setText("Die Konsole ist bereits geöffnet.");
        else if (state == 1) stateLabel.setText("Verbindung zum Server wird aufgebaut ...");
        else if (state == 3) stateLabel.setText("Verbunden. Bitte Name und Passwort eingeben.");
        else if (state == 5) stateLabel.setText("Anmeldung wird vorbereitet ...");
        else if (state == 6) stateLabel.setText("Anmeldung läuft ...");
        else if (state == 8) stateLabel.setText("Angemeldet.");
        else if (state == 9) stateLabel.setText("Verbindung beendet.");
        else if (state == 10) stateLabel.setText("");
        // An error survives only state 4, so a denial message from showError stays on screen when
        // it comes just before or after setPanelState(4).
        if (state != 4) errorLabel.setText("");
    }

    public int getPanelState()
    {
        return panelState;
    }

    /** 0..100 while the resources load; -1 when they could not be loaded. */
    public void setProgress(int progress)
    {
        // A negative value shows the error and leaves the bar at its last value.
        if (progress < 0)
        {
            showError("Grafiken und Sounds konnten nicht geladen werden.");
            return;
        }
        progressBar.setValue(progress);
        // For example, 42 shows "Lade Grafiken und Sounds ... 42%", and 100 or more shows
        // "Geladen".
        progressBar.setString(progress < 100 ? "Lade Grafiken und Sounds ... " + progress + "%" : "Geladen");
    }

    public void showError(String text)
    {
        errorLabel.setText(text);
    }

    public void showQueue(int position, String eta)
    {
        stateLabel.setText("Warteschlange: Position " + position + ", Wartezeit " + eta);
    }

    public void showQueueUnknown(int position)
    {
        stateLabel.setText("Warteschlange: Position " + position + ", Wartezeit unbekannt");
    }
}
