package prip.base.ui;

import javax.swing.JComponent;

import prip.base.util.gui.StyledTextPanel;

/**
 * A {@link LabelPanel} for text bodies. In mode 3 a body taller than the pane scrolls up slowly
 * once it came in, until its end is in view.
 */
public class BodyPanel extends LabelPanel {

    /** Steps a body rests before it scrolls, and steps per pixel of scrolling. */
    private static final int REST_STEPS = 100, STEPS_PER_PIXEL = 3;

    private int steps = 0;

    public void addBody(StyledTextPanel body, boolean immediate) {
        steps = 0;
        addItem(body, immediate);
    }

    @Override
    protected int itemHeight(JComponent item) {
        item.setSize(getWidth(), getHeight());
        return Math.max(getHeight(), item.getPreferredSize().height);
    }

    @Override
    protected boolean keepMoving() {
        if (mode != 3 || current == null || current.getY() + current.getHeight() <= getHeight())
            return false;
        if (++steps > REST_STEPS && steps % STEPS_PER_PIXEL == 0)
            current.setLocation(0, current.getY() - 1);
        return true;
    }
}
