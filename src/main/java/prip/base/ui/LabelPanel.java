package prip.base.ui;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A transparent pane that shows one label at a time. Each label added slides in from the
 * direction set, a set duration after the one before it came in.
 */
public class LabelPanel extends JPanel {

    /** Milliseconds between two animation steps. */
    public static final int TICK_MS = 20;

    /** 1: the incoming item pushes the one shown out; 2: the one shown goes at once. */
    protected int mode = 1;
    /** 0: in place, 1: from the left, 2: from the right, 3: from below. */
    protected int direction = 0;
    /** Pixels per step. */
    protected int speed = 10;
    private int duration = 0;

    private final Deque<JComponent> waiting = new ArrayDeque<>();
    protected JComponent current = null;
    private JComponent leaving = null;
    private int distance = 0;
    private long shownAt = 0;
    private final Timer timer = new Timer(TICK_MS, e -> step());

    public LabelPanel() {
        setLayout(null);
        setOpaque(false);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSpeed(int speed) {
        this.speed = Math.max(1, speed);
    }

    /** Milliseconds an item stays before the next one waiting comes in. */
    public void setDuration(int ms) {
        this.duration = ms;
    }

    /** Adds the label; at once (without animation or waiting) if immediate. */
    public void addLabel(JLabel label, boolean immediate) {
        addItem(label, immediate);
    }

    protected void addItem(JComponent item, boolean immediate) {
        if (immediate) {
            waiting.clear();
            removeAll();
            current = item;
            leaving = null;
            distance = 0;
            place(item, 0);
            add(item);
            shownAt = System.currentTimeMillis();
            repaint();
        } else {
            waiting.add(item);
        }
        timer.start();
    }

    /** Height the item takes in this pane. */
    protected int itemHeight(JComponent item) {
        return getHeight();
    }

    protected void place(JComponent item, int offset) {
        int x = direction == 1 ? -offset : direction == 2 ? offset : 0;
        int y = direction == 3 ? offset : 0;
        item.setBounds(x, y, getWidth(), itemHeight(item));
    }

    /** One animation step; the timer stops when nothing moves or waits. */
    private void step() {
        if (distance > 0) {
            distance = Math.max(0, distance - speed);
            place(current, distance);
            if (leaving != null)
                place(leaving, distance - fullDistance());
            if (distance == 0)
                arrive();
        } else if (!waiting.isEmpty()
                && (current == null || System.currentTimeMillis() - shownAt >= duration)) {
            leaving = current;
            if (leaving != null && mode != 1) {
                remove(leaving);
                leaving = null;
            }
            current = waiting.poll();
            distance = fullDistance();
            place(current, distance);
            add(current);
            if (distance == 0)
                arrive();
        } else if (waiting.isEmpty() && !keepMoving()) {
            timer.stop();
        }
        repaint();
    }

    private int fullDistance() {
        return direction == 0 ? 0 : direction == 3 ? getHeight() : getWidth();
    }

    private void arrive() {
        if (leaving != null)
            remove(leaving);
        leaving = null;
        shownAt = System.currentTimeMillis();
    }

    /** Moves the item shown one more step after it came in; false when it stays still. */
    protected boolean keepMoving() {
        return false;
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }
}
