/*
 * Paints a label's text with antialiasing by setting a rendering hint before the normal label
 * painting runs.
 */
package prip.b.b;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * A label whose text is drawn smoothed.
 */
public class StyledLabel extends JLabel {

    @Override
    protected void paintComponent(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // This must come after the hint is set, or the text is drawn unsmoothed.
        super.paintComponent(g);
    }
}
