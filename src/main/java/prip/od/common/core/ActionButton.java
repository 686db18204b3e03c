package prip.od.common.core;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A button of the table window ("Bereit", "Karte spielen", "Zögern"): bold text, narrow margins.
 */
public class ActionButton extends JButton {

    public ActionButton(String text) {
        super(text);
        setFont(new Font("Arial", Font.BOLD, 12));
        setMargin(new Insets(2, 4, 2, 4));
        setFocusPainted(false);
    }
}
