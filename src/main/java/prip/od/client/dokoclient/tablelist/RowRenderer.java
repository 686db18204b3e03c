package prip.od.client.dokoclient.tablelist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a cell of the table list: the type mark of column 0 in the colour of the table type, free
 * seats green, blocked seats grey. The row background is set by the list's table.
 */
public class RowRenderer extends DefaultTableCellRenderer {

	private static final Font FONT = new Font("Tahoma", Font.PLAIN, 12);
	// indexed by the server's table type: 1 offen, 2 listenpokal, 3 dodge, 4 liga, 5 starter, 7 turnier
	private static final Color[] TYPE_COLORS = {Color.GRAY, new Color(0, 128, 0), new Color(128, 0, 128),
			new Color(255, 140, 0), new Color(30, 90, 200), new Color(0, 170, 0), Color.GRAY, new Color(200, 0, 0)};

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
			boolean focused, int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		setFont(column == 1 ? FONT.deriveFont(Font.BOLD) : FONT);
		setHorizontalAlignment(column < 2 || column == 9 ? CENTER : LEFT);
		Color color = Color.BLACK;
		if (column == 0 && value instanceof Integer) {
			int type = (Integer) value;
			color = type >= 0 && type < TYPE_COLORS.length ? TYPE_COLORS[type] : Color.GRAY;
			setText("\u25A0");
		} else if ("**FREI**".equals(value)) {
			color = new Color(0, 150, 0);
		} else if ("blockiert".equals(value)) {
			color = Color.LIGHT_GRAY;
		}
		setForeground(color);
		return this;
	}
}
