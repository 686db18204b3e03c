package prip.od.b.achievements;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A bar of buttons stacked top to bottom. Buttons are added and removed, then {@link #relayout()}
 * places them; {@link #blink(int)} draws attention to the bar.
 */
public class BasePanel extends JPanel implements ActionListener {

    private static final int BUTTON_HEIGHT = 28, GAP = 4, BLINK_MS = 100;
    private static final Color BLINK_COLOR = new Color(255, 255, 160);

    private final List<JComponent> buttons = new ArrayList<>();
    private List<JComponent> laidOut = new ArrayList<>();
    private Timer blinkTimer = null;
    /** Where the buttons gather, 0 top, 1 centre, 2 bottom; spacing is the pitch of the rows. */
    public int mode = 0;
    public int spacing = BUTTON_HEIGHT + GAP;

    public BasePanel() {
        setLayout(null);
    }

    /** Shows the button in the bar, as the first one if first is set. */
    public void addButton(JComponent button, boolean first) {
        if (first)
            buttons.remove(button);
        if (!buttons.contains(button))
            buttons.add(first ? 0 : buttons.size(), button);
        button.setVisible(true);
    }

    public void removeButton(JComponent button) {
        buttons.remove(button);
        button.setVisible(false);
    }

    public int getButtonCount() {
        return buttons.size();
    }

    /** Places the buttons shown, and shows the bar only while it has some; true if they changed since the last call. */
    public boolean relayout() {
        for (JComponent button : laidOut)
            if (!buttons.contains(button))
                remove(button);
        int top = mode == 0 ? 0 : (getHeight() - buttons.size() * spacing + spacing - BUTTON_HEIGHT) / (mode == 1 ? 2 : 1);
        for (int i = 0; i < buttons.size(); i++) {
            JComponent button = buttons.get(i);
            if (button.getParent() != this)
                add(button);
            button.setBounds(0, top + i * spacing, getWidth(), BUTTON_HEIGHT);
        }
        setVisible(!buttons.isEmpty());
        boolean changed = !buttons.equals(laidOut);
        laidOut = new ArrayList<>(buttons);
        revalidate();
        repaint();
        return changed;
    }

    /** Flashes the bar's background for the given time. */
    public void blink(int ms) {
        if (blinkTimer != null)
            blinkTimer.stop();
        final boolean opaque = isOpaque();
        final Color background = getBackground();
        final long end = System.currentTimeMillis() + ms;
        blinkTimer = new Timer(BLINK_MS, e -> {
            boolean over = System.currentTimeMillis() >= end;
            boolean lit = !over && !(isOpaque() && getBackground() == BLINK_COLOR);
            setOpaque(lit || opaque);
            setBackground(lit ? BLINK_COLOR : background);
            repaint();
            if (over)
                ((Timer) e.getSource()).stop();
        });
        blinkTimer.start();
    }

    /** The buttons' own listeners act on them; the bar itself has nothing to do. */
    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
