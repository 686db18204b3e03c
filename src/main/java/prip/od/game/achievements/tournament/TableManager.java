package prip.od.game.achievements.tournament;

import prip.common.net.event.Event;

/**
 * The lobby's list of tables (root key b, type 4), list 0 of {@link TournamentSeat} by table
 * number, and the number of users connected (slot 0).
 * <p>
 * Calls: 1 [users] the number of users connected; 2 [table, table type, type name, type code,
 * seat type] a table was opened. A table is closed by its own call 0.
 */
public class TableManager extends Event
{
	public static int mode = 4;

	public static final int USERS = 0;

	public TableManager()
	{
		super(1, 1);
	}

	@Override
	protected Event createItem(int list)
	{
		return new TournamentSeat();
	}

	@Override
	protected void handleCall(int code, String[] data)
	{
		if (code == 1)
		{
			setInt(USERS, Integer.parseInt(data[0]));
		}
		else if (code == 2)
		{
			TournamentSeat table = (TournamentSeat) addItem(0, Integer.parseInt(data[0]));
			table.setGameType(Integer.parseInt(data[1]));
			table.setTitle(data[2]);
			table.setRules(data[3]);
			table.setSeatType(Integer.parseInt(data[4]));
		}
	}

	void removeTable(int id)
	{
		removeItem(0, id);
	}

	/** The table with the number, or null. */
	public TournamentSeat getTable(int id)
	{
		return (TournamentSeat) getItem(0, id);
	}

	public int getTableCount()
	{
		return getList(0).size();
	}

	/** The players seated at all tables. */
	public int getPlayerCount()
	{
		int count = 0;
		for (Event table : getList(0)) count += ((TournamentSeat) table).countFilledSeats();
		return count;
	}

	public int getUserCount()
	{
		return getInt(USERS);
	}

	/** The tables of a table type (1 open, 2 list cup, 3 dodge, 4 league, 5 starter, 7 tournament). */
	public int countTables(int tableType)
	{
		int count = 0;
		for (Event table : getList(0))
		{
			if (((TournamentSeat) table).getTableType() == tableType) count++;
		}
		return count;
	}
}
