/*
 * Paints rows of ListCells on a Swing panel, keeps one selected row and reports mouse presses to
 * the registered listeners. The rows and rowColors lists are kept parallel by addRowAt, removeRow
 * and removeAll, and each change to the row count or the panel size re-fits the optional scroll
 * bar through updateScrollBar. Painting measures the column widths over all rows, draws a pinned
 * header row if there is one, then draws rows from firstShown() until the panel height is used up.
 * rowAt uses the same layout to turn a click position into a row.
 */
package prip.common.util.list;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * A painted table of rows of {@link ListCell}s with a selection bar, optionally a header row and
 * an outside scroll bar. Columns after the first are as wide as their widest text; the first one
 * takes the rest.
 */
public class PlayerList extends JPanel {

    private static final int ROW_HEIGHT = 18;
    private static final int PAD = 4;

    /**
     * rows and rowColors must always have the same length, because paintRow reads
     * rowColors.get(row) for every painted row; a null colour means no background fill.
     */
    private final List<Vector<ListCell>> rows = new ArrayList<>();
    private final List<Color> rowColors = new ArrayList<>();
    private final List<ListClickListener> listeners = new ArrayList<>();
    private boolean firstRowHeader = false;
    private boolean headerVisible = false;
    private Color barColor = Color.gray;
    /**
     * -1 means no selection; insertRow and removeRow shift it so it stays on the same row.
     */
    private int selected = -1;
    private JScrollBar scrollBar = null;

    public PlayerList() {
        setLayout(null);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                clicked(e);
            }
        });
    }

    public void addClickListener(ListClickListener listener) {
        listeners.add(listener);
    }

    public void removeClickListener(ListClickListener listener) {
        listeners.remove(listener);
    }

    /** Row 0 is a header: it cannot be selected. */
    public void setFirstRowHeader(boolean header) {
        // Row 0 can no longer be selected, so a selection on it is cleared.
        firstRowHeader = header;
        if (header && selected == 0)
            selected = -1;
    }

    /** Keeps the header row in view while the other rows scroll. */
    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        repaint();
    }

    /** Colour of the bar that marks the selected row. */
    public void setBarColor(Color color) {
        barColor = color;
        repaint();
    }

    public void setHeaderColor(Color color) {
        setBarColor(color);
    }

    /** The scroll bar then scrolls the rows; its value is the first row shown. */
    public void setScrollBar(JScrollBar bar) {
        scrollBar = bar;
        // Each scroll repaints, so the rows shown follow the bar's value.
        bar.addAdjustmentListener(e -> repaint());
        updateScrollBar();
    }

    public int getRowCount() {
        return rows.size();
    }

    /** The selected row, or -1. */
    public int getSelectedIndex() {
        return selected;
    }

    public void setSelectedIndex(int row) {
        // Any row outside firstSelectable()..size-1 clears the selection; with a header row,
        // setSelectedIndex(0) gives -1.
        selected = row >= firstSelectable() && row < rows.size() ? row : -1;
        repaint();
    }

    /** The cell, or null where there is none. */
    public ListCell getCell(int col, int row) {
        if (row < 0 || row >= rows.size() || col < 0 || col >= rows.get(row).size())
            return null;
        return rows.get(row).get(col);
    }

    /** Sets the cell; a row beyond the last one is added (with the rows before it). */
    public void setCell(int col, int row, ListCell cell) {
        // setCell(2, 5, c) on 3 rows adds empty rows 3, 4 and 5, then setSize(3) pads the row with
        // nulls so set(2) works; paintRow skips the null cells.
        while (rows.size() <= row)
            addRowAt(rows.size());
        Vector<ListCell> cells = rows.get(row);
        if (cells.size() <= col)
            cells.setSize(col + 1);
        cells.set(col, cell);
        repaint();
    }

    public void setRowColor(int row, Color color) {
        while (rows.size() <= row)
            addRowAt(rows.size());
        rowColors.set(row, color);
        repaint();
    }

    /** Inserts an empty row before the row at the index (or at the end). */
    public void insertRow(int index) {
        addRowAt(Math.max(0, Math.min(index, rows.size())));
        // A selection at or after the insertion point moves down one row.
        if (selected >= index)
            selected++;
    }

    /** Removes the row; an index without a row is ignored. */
    public void removeRow(int index) {
        if (index < 0 || index >= rows.size())
            return;
        rows.remove(index);
        rowColors.remove(index);
        // Removing the selected row clears the selection; a selection below it moves up one.
        if (selected == index)
            selected = -1;
        else if (selected > index)
            selected--;
        updateScrollBar();
        repaint();
    }

    /** Removes every row. */
    @Override
    public void removeAll() {
        rows.clear();
        rowColors.clear();
        selected = -1;
        updateScrollBar();
        repaint();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        updateScrollBar();
    }

    private void addRowAt(int index) {
        rows.add(index, new Vector<>());
        rowColors.add(index, null);
        updateScrollBar();
    }

    private int firstSelectable() {
        return firstRowHeader ? 1 : 0;
    }

    private boolean pinnedHeader() {
        return headerVisible && firstRowHeader && !rows.isEmpty();
    }

    private int firstShown() {
        int first = scrollBar == null ? 0 : scrollBar.getValue();
        // With a pinned header, row 0 is drawn separately at the top, so the scrolled rows start
        // one later: a bar value of 0 shows row 1 under the header.
        return pinnedHeader() ? Math.max(1, first + 1) : first;
    }

    private void updateScrollBar() {
        if (scrollBar == null)
            return;
        // With 21 rows, a pinned header and height 180: scrolled 20, shown 180/18-1 = 9, the value
        // is clamped to 0..11, and the extent is 9 of a maximum of 20. The max with 1 keeps the
        // range non-empty when there are no rows.
        int scrolled = pinnedHeader() ? rows.size() - 1 : rows.size();
        int shown = Math.max(1, getHeight() / ROW_HEIGHT - (pinnedHeader() ? 1 : 0));
        int value = Math.max(0, Math.min(scrollBar.getValue(), scrolled - shown));
        scrollBar.setValues(value, Math.min(shown, Math.max(scrolled, 1)), 0, Math.max(scrolled, 1));
        scrollBar.setBlockIncrement(shown);
    }

    /** The row at the y position, or -1. */
    private int rowAt(int y) {
        // For y 40 the slot is 2; with a pinned header and bar value 3, firstShown is 4 and the
        // row is 4+2-1 = 5. A slot below the last row gives -1.
        int slot = y / ROW_HEIGHT;
        if (pinnedHeader() && slot == 0)
            return 0;
        int row = firstShown() + slot - (pinnedHeader() ? 1 : 0);
        return row < rows.size() ? row : -1;
    }

    private void clicked(MouseEvent e) {
        int row = rowAt(e.getY());
        // A header row counts as no row, so listeners get -1, and the old selection stays.
        if (row < firstSelectable())
            row = -1;
        if (row != -1) {
            selected = row;
            repaint();
        }
        // Listeners are called on a copy, so one may add or remove listeners while it is being
        // called.
        for (ListClickListener listener : new ArrayList<>(listeners))
            listener.onPlayerClick(this, row, e);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The column count is the length of the longest row.
        int columns = 0;
        for (Vector<ListCell> cells : rows)
            columns = Math.max(columns, cells.size());
        int[] widths = new int[columns];
        int rest = getWidth();
        // Each later column is as wide as its widest text plus PAD on both sides; column 0 gets
        // what is left, never below 0. At width 300 with a widest column-1 text of 40 px, column 1
        // is 48 and column 0 is 252.
        for (int col = 1; col < columns; col++) {
            for (Vector<ListCell> cells : rows) {
                ListCell cell = col < cells.size() ? cells.get(col) : null;
                if (cell != null && cell.getText() != null)
                    widths[col] = Math.max(widths[col],
                            g.getFontMetrics(cell.getFont()).stringWidth(cell.getText()) + 2 * PAD);
            }
            rest -= widths[col];
        }
        if (columns > 0)
            widths[0] = Math.max(rest, 0);
        int y = 0;
        if (pinnedHeader()) {
            paintRow(g, 0, y, widths);
            y += ROW_HEIGHT;
        }
        // A row that starts above the bottom edge is painted even if it is cut off.
        for (int row = firstShown(); row < rows.size() && y < getHeight(); row++, y += ROW_HEIGHT)
            paintRow(g, row, y, widths);
    }

    private void paintRow(Graphics g, int row, int y, int[] widths) {
        // The selection bar colour takes precedence over the row colour.
        Color background = row == selected ? barColor : rowColors.get(row);
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, y, getWidth(), ROW_HEIGHT);
        }
        Vector<ListCell> cells = rows.get(row);
        int x = 0;
        for (int col = 0; col < widths.length; x += widths[col], col++) {
            ListCell cell = col < cells.size() ? cells.get(col) : null;
            if (cell == null || cell.getText() == null)
                continue;
            g.setFont(cell.getFont());
            FontMetrics fm = g.getFontMetrics();
            int free = widths[col] - 2 * PAD - fm.stringWidth(cell.getText());
            // Alignment 1 uses half the free space and 2 all of it: a 60 px column with a 30 px
            // text leaves 22 free, so centring offsets it by 11. A text wider than its column has
            // negative free space, which the max with 0 turns into left alignment.
            int offset = cell.getAlign() == 1 ? free / 2 : cell.getAlign() == 2 ? free : 0;
            g.setColor(cell.getColor());
            // The baseline (18 + ascent - descent) / 2 centres the text vertically in the row.
            g.drawString(cell.getText(), x + PAD + Math.max(offset, 0),
                    y + (ROW_HEIGHT + fm.getAscent() - fm.getDescent()) / 2);
        }
    }
}
