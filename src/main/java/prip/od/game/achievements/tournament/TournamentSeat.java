package prip.od.game.achievements.tournament;

import prip.common.net.event.Event;
import prip.od.b.achievements.Achievement;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.b.achievements.TableFilterRules;

/**
 * Daten eines Turniertischs mit seinen Sitzplätzen.
 */
public class TournamentSeat extends Event
{
	/**
	 * Field indices of the 25 values. Seat names fill fields 2 to 7 (PLAYER_1 + seat - 1). RANK,
	 * GROUP, CAPACITY, SCORES and SEAT_FLAG share those values; in this class they serve only as
	 * command numbers for the send methods, matching the branches in handleCall.
	 */
	public static final int SEAT_TYPE = 0;
	public static final int TITLE = 1;
	public static final int PLAYER_1 = 2;
	public static final int RANK = 3;
    public static final int GROUP = 4;
    public static final int CAPACITY = 5;
    public static final int SCORES = 6;
    public static final int SEAT_FLAG = 7;

	public static final int GAME_TYPE = 8;
	public static final int LABEL = 9;
	public static final int MAX_PLAYERS = 10;
	public static final int FINISHED = 11;
	public static final int PLACE = 12;
	public static final int NOTE = 13;
	public static final int FLAG_1 = 14;
	public static final int FLAG_2 = 15;
	public static final int FLAG_3 = 16;
	public static final int STAGE = 17;
    public static final int READY = 18;
    public static final int LOCKED = 19;

    public static final int SCORE_1 = 20;
    public static final int SCORE_2 = 21;
    public static final int ROUND = 22;
    public static final int PAUSED = 23;
    public static final int RULES = 24;


	public static final int KIND_EMPTY = 0;
	public static final int KIND_HUMAN = 1;
	public static final int KIND_COMPUTER = 2;
	public static final int KIND_BLOCKED = 3;
	public static final int KIND_TEAM = 4;
	public static final int KIND_PAIR = 5;
	public static final int KIND_RESERVED = 6;
	public static final int KIND_OTHER = 7;
	public static final int KIND_LAST = 8;

	public static int mode = 5;

	public TournamentSeat()
	{
		// 25 covers field indices 0 to 24.
		super(25, 0);
	}

	public boolean isEmptyType(int kind)
	{
		if (kind == KIND_EMPTY) return true;
		return false;
	}

	public int getFieldCount()
	{
		return 5;
	}

	void setSeatType(int value)
	{
		setInt(SEAT_TYPE, value);
	}

	public int getSeatType()
	{
		return getInt(SEAT_TYPE);
	}

	public boolean isReady()
	{
		return getBoolean(READY);
	}

	public boolean isLocked()
	{
		return getBoolean(LOCKED);
	}

	void setTitle(String value)
	{
		setString(TITLE, value);
	}

	public String getTitle()
	{
		return getString(TITLE);
	}

	/**
	 * Eine Spielername setzen, mit der Chance, daß der Event nicht abgeschickt wird.
	 */
	public void setPlayerName(int number, String value)
	{
		// null counts as an empty name. A change of letter case alone sends nothing.
		if (value == null) value = "";
		if (value.equalsIgnoreCase(getPlayerName(number))) return;
		if (number > 6) return;

		sendIndexedString(1, number, value);
	}

	/**
	 * Seats are numbered 1 to 6.
	 */
	private void storePlayerName(int number, String value)
	{
		if (number < 1 || number > 6) return;
    	setString(PLAYER_1 + number - 1, value);
	}

	/**
	 * Alle Spielernamen auf einmal.
	 */
	public void setPlayerNames(String[] newnames)
	{
	    // PLAYER_1 equals command 2, which handleCall hands to storePlayerNames. Names past the
	    // sixth are ignored there.
	    sendStrings(PLAYER_1, newnames);
	}

    /**
     * Alle Spielernamen auf einmal.
     */
    private void storePlayerNames(String[] newnames)
    {
        for (int i = 0; i < 6 && i < newnames.length; i++)
        {
            setString(PLAYER_1 + i, newnames[i]);
        }
    }

	public String getPlayerName(int number)
	{
		return getString(PLAYER_1 + number - 1);
	}

	void setGameType(int value)
	{
		setInt(GAME_TYPE, value);
	}

	public int getGameTypeValue()
	{
		return getInt(GAME_TYPE);
	}

	void setRules(String value)
	{
		setString(RULES, value);
	}

	public String getRules()
	{
		return getString(RULES);
	}

	public String getLabel()
	{
		return getString(LABEL);
	}

	public String getLabelDetail()
	{
		String label = getString(LABEL);
		// Text after the first "<br>", which is 4 characters long, or the whole label if there is
		// none.
		int pos = label.indexOf("<br>");
		if (pos == -1) return label;
		label = label.substring(pos + 4);

		return label;
	}

	public void setTournamentName(String value)
	{
		// Command LABEL is applied through setLabel, so the name ends up in LABEL. Command 0
		// closes the table.
		sendString(LABEL, value);
	}

	private void setLabel(String value)
	{
		setString(LABEL, value);
	}

    public void setCapacity(int value)
    {
        // CAPACITY equals command 5, stored through setSeatCountInternal in MAX_PLAYERS.
        if (value == getSeatCount())
        {
            return;
        }

        sendInt(CAPACITY, value);
    }

	private void setSeatCountInternal(int value)
	{
		setInt(MAX_PLAYERS, value);
	}

    public void setReady(boolean value)
    {
        // Publishes only on a real change; the same holds for the other publish setters.
        if (isReady() == value) return;
        publishBoolean(READY, value);
    }

    public void setLocked(boolean value)
    {
        if (isLocked() == value) return;
        publishBoolean(LOCKED, value);
    }

    public void setRound(int value)
    {
        if (value == getRound()) return;
        publishInt(ROUND, value);
    }

    public int getRound()
    {
        return getInt(ROUND);
    }

	public int getSeatCount()
	{
		return getInt(MAX_PLAYERS);
	}

	public void setFinished(boolean value)
	{
        if (isFinished() == value) return;
	    publishBoolean(FINISHED, value);
	}

	public boolean isFinished()
	{
		return getBoolean(FINISHED);
	}

    public void setPaused(boolean value)
    {
        if (isPaused() == value) return;
        publishBoolean(PAUSED, value);
    }

    public boolean isPaused()
    {
        return getBoolean(PAUSED);
    }

    /**
     * Beide Spielpunkte setzen, falls sie sich geändert haben.
     */
    public void setScores(int p1, int p2)
    {
        // SCORES equals command 6, which stores both values through storeScores.
        if (getFirstScore() == p1 && getSecondScore() == p2) return;
        sendIntPair(SCORES, p1, p2);
    }

    /**
     * Beide Spielpunkte lokal speichern.
     */
    private void storeScores(int p1, int p2)
    {
        setInt(SCORE_1, p1);
        setInt(SCORE_2, p2);
    }

    public int getFirstScore()
    {
        return getInt(SCORE_1);
    }

    public int getSecondScore()
    {
        return getInt(SCORE_2);
    }

	/**
	 * RANK equals command 3, which storeRotationSeats writes to the PLACE field read by getRotationSeats.
	 */
	public void setRotationSeats(int value)
	{
        if (getRotationSeats() == value) return;
		sendInt(RANK, value);
	}

    private void storeRotationSeats(int value)
    {
        setInt(PLACE, value);
    }

	/**
	 * Anzahl der freigegebenen Zusatzsitze (5 und 6).
	 */
	public int getRotationSeats()
	{
		return getInt(PLACE);
	}

    /**
     * Same null and case rules as setPlayerName. Command 4 applies it through storeNote.
     */
    public void setNote(String value)
    {
        if (value == null) value = "";
        if (value.equalsIgnoreCase(getNote())) return;

        sendString(4, value);
    }

    private void storeNote(String value)
    {
        setString(NOTE, value);
    }

    public String getNote()
    {
        return getString(NOTE);
    }

    /**
     * SEAT_FLAG equals command 7. Only flag numbers 0 to 2 are stored, and the value is true only
     * for the text "1".
     */
    public void setSeatFlag(int number, boolean value)
    {
        sendIndexedBoolean(SEAT_FLAG, number, value);
    }

    private void storeSeatFlag(int number, boolean value)
    {
        if (number < 0 || number > FLAG_3 - FLAG_1) return;
        setBoolean(FLAG_1 + number, value);
    }

    public boolean isSeatFlag(int number)
    {
        return getBoolean(FLAG_1 + number);
    }

    /**
     * GAME_TYPE equals command 8, which storeConventionFilter writes to STAGE. The GAME_TYPE
     * field itself is left unchanged.
     */
    public void setConventionFilter(int value)
    {
        sendInt(GAME_TYPE, value);
    }

    private void storeConventionFilter(int value)
    {
        setInt(STAGE, value);
    }

	/** STAGE: 1 convention players only, 2 none of them, 0 anyone. */
	public int getConventionFilter()
	{
		return getInt(STAGE);
	}

	public int getOpenSeats()
	{
		return getSeatCount() - countFilledSeats();
	}

    public int countFilledSeats()
    {
        int c = 0;
        for (int i = 1; i < 7; i++)
        {
            if (getPlayerName(i).length() > 0) c++;
        }

        return c;
    }

	public int countFilledMainSeats()
	{
		int c = 0;
		for (int i = 1; i <= 4; i++)
		{
			if (getPlayerName(i).length() > 0) c++;
		}

		return c;
	}

    /**
     * Namen der vier Hauptsitze und der freigegebenen Zusatzsitze, auch leere.
     */
	public String[] getActivePlayerNames()
	{
		// Clamped to 0..2 extra seats; for example, one rotation seat gives five names.
		String[] names = new String[4 + Math.max(0, Math.min(2, getRotationSeats()))];

		for (int i = 0; i < names.length; i++)
		{
			names[i] = getPlayerName(i + 1);
		}

		return names;
	}

	public String[] getSeatNamesWithBlocked()
	{
		String[] names = new String[6];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = getPlayerName(i + 1);
		}

		// No rotation seat blocks seats 5 and 6; one blocks only seat 6.
		if (getRotationSeats() < 1) names[4] = "blockiert";
		if (getRotationSeats() < 2) names[5] = "blockiert";

		return names;
	}

	public String[] getSeatNamesWithFree()
	{
		// Empty main seats are shown as free only once at least one main seat is taken.
		boolean isPreset = false;
		if (getPlayerName(1).length() > 0) isPreset = true;
		if (getPlayerName(2).length() > 0) isPreset = true;
		if (getPlayerName(3).length() > 0) isPreset = true;
		if (getPlayerName(4).length() > 0) isPreset = true;

		String[] names = new String[6];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = getPlayerName(i + 1);

			if (i < 4) if (isPreset) if (names[i].length() == 0) names[i] = "**FREI**";
		}

		if (getRotationSeats() < 1) names[4] = "blockiert";
		if (getRotationSeats() < 2) names[5] = "blockiert";

		return names;
	}

	public boolean hasOpenMainSeat()
	{
		int openSeats = 0;
		for (int i = 1; i <= 4; i++)
		{
			if (getPlayerName(i).length() == 0) openSeats++;
		}
		if (openSeats > 0) return true;
		return false;
	}

	public boolean hasOpenSeat()
	{
		for (int i = 1; i <= 4; i++)
		{
			if (getPlayerName(i).length() == 0) return true;
			// A main seat held by a name starting with "Computer" counts as open.
			if (getPlayerName(i).startsWith("Computer")) return true;
		}

		if (getRotationSeats() >= 1 && getPlayerName(5).length() == 0) return true;
		if (getRotationSeats() >= 2 && getPlayerName(6).length() == 0) return true;

		return false;
	}

	public int indexOfPlayer(String name)
	{
		for (int i = 1; i <= 6; i++)
		{
			if (getPlayerName(i).equalsIgnoreCase(name)) return i;
		}
		return -1;
	}

	/**
	 * Ist das Betreten des Tisches erlaubt?
	 * <ul>
	 * <li>1 = ok - Eingang erlaubt</li>
	 * <li>-1 = Qualifikationstisch ohne Zugangsberechtigung</li>
	 * <li>-2 = Tisch ist für eine andere Spielerklasse</li>
	 * <li>-3 = Tisch ist gesperrt</li>
	 * <li>-4 = geforderter Mindestwert nicht erreicht</li>
	 * <li>-5 = geforderter Kontostand nicht erreicht</li>
	 * <li>-6 = An diesem Tisch dürfen nur Konventionsspieler spielen</li>
	 * <li>-7 = An diesem Tisch wird ohne Konventionen gespielt</li>
	 * </ul>
	 *
	 * @param of_convention - 0, wenn der Spieler nicht als Konventionsspieler markiert ist
	 * @return Fehlercode
	 */
	public int checkEntry(GameContext context, PlayerDirectory userhandler, int of_convention)
	{
		// The first failing check decides the code, in the order -1, -2, -3, -4/-5, -6, -7. Entry
		// requirements and the convention filter (1 convention players only, 2 none of them) apply
		// only to game type 1.
		int access = context.getAccessLevel();
		boolean leaguePass = context.getStats().getLevel() > Achievement.tierFor(Integer.MAX_VALUE);

		// Qualifikationstisch ohne Zugang
		if (access < 1 && getGameTypeValue() == 4 && getLabel().contains("Quali") && !leaguePass) return -1;

		LeagueClassInfo member = userhandler.findMember(context.getUserName());
		// A player without a league counts as class 1. A rules string "h" followed by a number
		// requires that class; a non-numeric rest throws NumberFormatException.
		int playerClass = 1;
		if (member != null) playerClass = member.getLeagueClass();

		// Tisch nur für eine bestimmte Spielerklasse
		if (getRules().startsWith("h")
			&& Integer.parseInt(getRules().substring(1))
				!= playerClass) return -2;

		// Gesperrter Tisch
		if (isLocked() == false)
		{
			if (access < 1) return -3;
		}

		int balance = context.getBalance();
		int bracket = context.getStats().getStakeBracket();
		// A bracket of 0 is treated as 1.
		if (bracket == 0) bracket = 1;

		if (getGameTypeValue() == 1 && getRules().startsWith("t"))
		{
			// Only the third character of the rules is read, and it must be a digit.
			int rValue = Integer.parseInt(String.valueOf(getRules().charAt(2)));

			// Anforderung des Tisches: Art und Mindestwert
			int[] requirement = TableFilterRules.entryRequirement(rValue);

			// Requirement kind 0 checks the stake bracket and kind 1 the balance, each against the
			// minimum in entry 1.
			if (requirement[0] == 0)
				if (bracket < requirement[1])
					return -4;

			// Mindest-Kontostand
			if (requirement[0] == 1)
				if (balance < requirement[1])
					return -5;
		}


		// Tisch nur für Konventionsspieler
		if (getGameTypeValue() == 1 && getConventionFilter() == 1 && of_convention == 0) return -6;

		// Tisch ohne Konventionsspieler
		if (getGameTypeValue() == 1 && getConventionFilter() == 2 && of_convention != 0) return -7;


		return 1;
	}

	// The list's view of the table: each value lives in the field named.

	/** NOTE holds the name of the table's leader, set like a seat name. */
	public String getMasterName()
	{
		return getNote();
	}

	/** LOCKED is set when players without league status may join (see checkEntry, -3). */
	public boolean allowsNonLigaPlayers()
	{
		return isLocked();
	}

	/** 1 open, 2 list cup, 3 dodge, 4 league, 5 starter, 7 tournament. */
	public int getTableType()
	{
		return getGameTypeValue();
	}

	public String getTypeName()
	{
		return getTitle();
	}

	public String getDescription()
	{
		return getLabel();
	}

	/** The rules string; its third character names the entry requirement (checkEntry). */
	public String getTypeCode()
	{
		return getRules();
	}

	/** A list's rounds and compulsory solos are the two scores; 0 rounds for no list. */
	public int getRounds()
	{
		return getFirstScore();
	}

	public int getSoloCount()
	{
		return getSecondScore();
	}

	public int getCurrentGame()
	{
		return getRound();
	}

	/** PAUSED is set while the table's chat is silenced. */
	public boolean isSilent()
	{
		return isPaused();
	}

	public void reset()
	{
	    super.resetValues();
	}

    protected Event createItem(int number)
    {
        return null;
    }

    /**
     * Numeric parameters are parsed with Integer.parseInt and throw on other text. Unknown command
     * numbers are ignored.
     */
    protected void handleCall(int command, String[] p)
    {
        if (command == 0)
        {
            ((TableManager) getRoot()).removeTable(getId());
        }
        else if (command == LABEL)
        {
            setLabel(p[0]);
        }
        else if (command == 1)
        {
            storePlayerName(Integer.parseInt(p[0]), p[1]);
        }
        else if (command == 2)
        {
            storePlayerNames(p);
        }
        else if (command == 3)
        {
            storeRotationSeats(Integer.parseInt(p[0]));
        }
        else if (command == 4)
        {
            storeNote(p[0]);
        }
        else if (command == 5)
        {
            setSeatCountInternal(Integer.parseInt(p[0]));
        }
        else if (command == 6)
        {
            storeScores(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        }
        else if (command == 7)
        {
            storeSeatFlag(Integer.parseInt(p[0]), p[1].equals("1"));
        }
        else if (command == 8)
        {
            storeConventionFilter(Integer.parseInt(p[0]));
        }
    }
}
