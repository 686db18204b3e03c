package prip.base.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.Painter;
import javax.swing.UIDefaults;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Read-only panel of styled text lines (chat, ticker bodies). Its own scroll bars stay hidden; an
 * outside scroll bar can drive it.
 */
public class StyledTextPanel extends JPanel {

    private final JTextPane textPane = new JTextPane();
    private final JScrollPane scrollPane = new JScrollPane(textPane,
            JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    public StyledTextPanel() {
        super(new BorderLayout());
        textPane.setEditable(false);
        textPane.setFocusable(false);
        ((DefaultCaret) textPane.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        // Nimbus paints text panes with its own painter; this one fills the chosen background.
        UIDefaults overrides = new UIDefaults();
        Painter<JTextPane> background = (g, c, w, h) -> {
            g.setColor(c.getBackground());
            g.fillRect(0, 0, w, h);
        };
        overrides.put("TextPane[Enabled].backgroundPainter", background);
        textPane.putClientProperty("Nimbus.Overrides", overrides);
        scrollPane.setBorder(null);
        add(scrollPane, BorderLayout.CENTER);
    }

    /** Lays the text out anew at once: a parent without a layout only sets the bounds. */
    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        validate();
    }

    /** The same when it is added after its bounds were set. */
    @Override
    public void addNotify() {
        super.addNotify();
        validate();
    }

    public void setBackgroundColor(Color color) {
        setBackground(color);
        textPane.setBackground(color);
        scrollPane.getViewport().setBackground(color);
    }

    /** Appends the text as a new line in the given size, colour, font style and font name. */
    public void append(String text, int size, Color color, int style, String fontName) {
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attributes, fontName);
        StyleConstants.setFontSize(attributes, size);
        StyleConstants.setForeground(attributes, color);
        StyleConstants.setBold(attributes, (style & Font.BOLD) != 0);
        StyleConstants.setItalic(attributes, (style & Font.ITALIC) != 0);
        StyledDocument doc = textPane.getStyledDocument();
        try {
            doc.insertString(doc.getLength(), (doc.getLength() > 0 ? "\n" : "") + text, attributes);
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        textPane.setText("");
    }

    /** Length of the text held, in characters. */
    public int getLength() {
        return textPane.getStyledDocument().getLength();
    }

    /** Scrolls so that the character at the position is in view. */
    public void scrollTo(int pos) {
        textPane.setCaretPosition(Math.max(0, Math.min(pos, getLength())));
    }

    /** Lets the scroll bar scroll this panel (and follow it). */
    public void bindScrollBar(JScrollBar scrollBar) {
        scrollBar.setModel(scrollPane.getVerticalScrollBar().getModel());
    }
}
