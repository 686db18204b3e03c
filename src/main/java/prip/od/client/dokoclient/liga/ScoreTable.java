/*
 * Shows a scrolling black table with player name, number and points columns: the name column is
 * drawn in white and the other two in red. The nested model reads Row objects out of a Vector. The
 * constructor fills it with three rows, and setPlayers later swaps in another vector.
 */
package prip.od.client.dokoclient.liga;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

public class ScoreTable extends JScrollPane 
{
	/**
	 * These column indexes are compared by getValueAt and the renderer.
	 */
	public static final int          COLUMN_NAME = 0;
	public static final int    COLUMN_NUMBER = 1;
	public static final int    COLUMN_POINTS = 2;
	public static final int     COLUMN_COUNT = 2;

	private JTable table;
	private ScoreModel model;

	/**
	 * The view allows no horizontal scrolling, fixed column order, no row selection, 20 px rows
	 * and no focus.
	 */
	ScoreTable() {
		getViewport().setBackground(Color.black);
		setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_NEVER);
		model = new ScoreModel();
		table = new JTable(model);
		table.setDefaultRenderer(Object.class, new CellRenderer()); 
		table.getTableHeader().setReorderingAllowed(false); 
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(true);
		table.setSelectionForeground(Color.black);
		table.setBackground(Color.black);
		table.setForeground(Color.red);
		table.setRowHeight(20);
		table.setFocusable(false);

		setViewportView(table);

		Row row = new Row();
		row.name = "SpielerA";
		row.number = 1;
		row.points = 2;
		model.rows.add(row);

		Row row2 = new Row();
		row2.name = "SpielerB";
		row2.number = 3;
		row2.points = 4;
		model.rows.add(row2);

		Row row3 = new Row();
		row3.name = "SpielerB";
		row3.number = 5;
		row3.points = 6;
		model.rows.add(row3);

		model.fireTableDataChanged();
	}

	/**
	 * The vector is used as is, not copied; its elements must be Row objects because getValueAt
	 * casts them.
	 */
	void setPlayers(Vector playerVector) {
		model.rows = playerVector;
		model.fireTableStructureChanged();
	}

	//-----------------------

	class ScoreModel extends AbstractTableModel {

		/**
		 * Each element is cast to Row when it is read.
		 */
		public Vector rows = new Vector();

		public String getColumnName(int i) {
			// The array has three names, so a column index above 2 throws.
			String[] names = new String[] {"Spieler", "#", "Punkte"};
			return names[i];
		}

		public int getColumnCount() {
			return 3;
		}

		public int getRowCount() {
			return rows.size();
		}

		public Object getValueAt(int row, int col) {
			Row r = (Row)rows.elementAt(row);
			if (col==COLUMN_NAME) return r.name; 
			// The int fields are autoboxed to Integer for the table.
			if (col==COLUMN_NUMBER) return r.number; 
			if (col==COLUMN_POINTS) return r.points; 
			return null;
		}

		/**
		 * Returns the first row whose name equals playerName without regard to case, or null if
		 * there is none.
		 */
		public Row findRow(String playerName) {
			for (int i=0; i<rows.size(); i++) {
				Row r = (Row)rows.elementAt(i);
				if (r.name.equalsIgnoreCase(playerName)) {
					return r;
				}
			}
			return null;
		}

	} 

	class Row {
		String  name;
		int number;
		int points;
	}

	//-----------------------

	class CellRenderer extends JLabel implements TableCellRenderer 
	{
		public CellRenderer() {
			setOpaque(true);
		}

		public Component getTableCellRendererComponent(
									JTable table, 
									Object value, 
									boolean isSelected,
									boolean hasFocus, 
									int row, 
									int col) 
		{
			if (col==COLUMN_NAME) {
				setForeground(Color.white); 
			} else {
				setForeground(Color.red);
			}
			// The value must be non-null because toString is called on it.
			setText(value.toString());
			return this;
		}

	} 

}
