package prip.od.common.core;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A one-line label of the table window that asks for a fixed width, whatever its text.
 */
public class InfoLabel extends JLabel {

    private int width = -1;

    public InfoLabel() {
        super("");
    }

    /** The width the label asks for; -1 sizes it by its text. */
    public void setWidth(int width) {
        this.width = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (width >= 0) size.width = width;
        return size;
    }
}
