package prip.od.client.dokoclient.tablelist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import prip.common.net.event.Event;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.game.achievements.tournament.TournamentSeat;

/**
 * The rows of one tab of the table list: the tables of the TableManager of the tab's kind, by table
 * number. Columns: type mark, number, game, seats 1 to 6, players/seats with the running and
 * silent marks.
 */
public class TableListModel extends AbstractTableModel {

	private static final String[] COLUMNS = {"", "Tisch", "Spiel", "Platz 1", "Platz 2", "Platz 3",
			"Platz 4", "Platz 5", "Platz 6", "Spieler"};
	// the server's table types per tab (TableListController.TYPE_*): all, liga, dodge, listenpokal, turnier, offen
	private static final int[][] TAB_TYPES = {null, {4}, {3}, {2}, {7}, {1, 5}};

	private final int tabType;
	private final List<TournamentSeat> rows = new ArrayList<>();

	public TableListModel(int tabType) {
		this.tabType = tabType;
		reload();
	}

	/** Reads the tables of the tab again from the TableManager. */
	public void reload() {
		rows.clear();
		for (Event table : DokoConsole.getSession().getTableManager().getList(0)) {
			if (shows((TournamentSeat) table)) {
				rows.add((TournamentSeat) table);
			}
		}
		rows.sort((a, b) -> a.getId() - b.getId());
		fireTableDataChanged();
	}

	/** The tab is left: the rows are dropped. */
	public void release() {
		rows.clear();
	}

	public TournamentSeat getTableAt(int row) {
		return row >= 0 && row < rows.size() ? rows.get(row) : null;
	}

	/** The row of the table, -1 if the tab doesn't show it. */
	public int indexOf(int tableId) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getId() == tableId) {
				return i;
			}
		}
		return -1;
	}

	public void updateColumn(TournamentSeat seat, int column) {
		int row = indexOf(seat.getId());
		if (row != -1) {
			fireTableCellUpdated(row, column);
		}
	}

	/** A table changed as a whole: a new one of the tab's kind is added in its place. */
	public void updateTable(TournamentSeat seat) {
		int row = indexOf(seat.getId());
		if (row != -1) {
			fireTableRowsUpdated(row, row);
		} else if (shows(seat)) {
			row = 0;
			while (row < rows.size() && rows.get(row).getId() < seat.getId()) {
				row++;
			}
			rows.add(row, seat);
			fireTableRowsInserted(row, row);
		}
	}

	public void removeTable(int tableId) {
		int row = indexOf(tableId);
		if (row != -1) {
			rows.remove(row);
			fireTableRowsDeleted(row, row);
		}
	}

	private boolean shows(TournamentSeat seat) {
		if (TAB_TYPES[tabType] == null) {
			return true;
		}
		for (int type : TAB_TYPES[tabType]) {
			if (seat.getTableType() == type) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int row, int column) {
		TournamentSeat seat = rows.get(row);
		if (column == 0) {
			return seat.getTableType();
		} else if (column == 1) {
			return seat.getId();
		} else if (column == 2) {
			String game = seat.getTypeName();
			if (seat.getRounds() > 0 && seat.getCurrentGame() > 0) {
				game += " - Spiel " + seat.getCurrentGame();
			}
			return game;
		} else if (column <= 8) {
			return seat.getSeatNamesWithFree()[column - 3];
		}
		String state = seat.countFilledSeats() + "/" + seat.getSeatCount();
		if (seat.isReady()) {
			state += " läuft";
		}
		if (seat.isSilent()) {
			state += " still";
		}
		return state;
	}
}
