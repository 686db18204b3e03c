package prip.od.b.achievements;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * A compact text button for the button bars of the table.
 */
public class LabelButton extends JButton {

    public LabelButton(String text) {
        super(text);
        setFont(new Font("Arial", Font.BOLD, 12));
        setMargin(new Insets(2, 4, 2, 4));
    }
}
