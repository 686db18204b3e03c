/*
 * Holds the shared state of one card table as an Event: numbered int, long and boolean fields for
 * mode, extra seats, phase, starter, rotations and game options, a list of Cell seats, plus a
 * Scorecard, a GameState round and a SeatManager. Most changes take two steps: a public or package
 * method sends a numbered call with its arguments through the base class, and handleCall maps that
 * number back to a private method that changes the rules, round or seats. writeData and readData
 * move the round, rules and seat owners as one flat message in a fixed order, and readData
 * recomputes the lead afterwards.
 */
package prip.od.doko.round;

import java.awt.Point;
import java.util.Enumeration;

import prip.game.cards.Card;
import prip.common.msg.Message;
import prip.common.net.event.Event;
import prip.od.doko.scoring.Scorecard;

public class Table extends Event {

// launch Var
public static final int MAX_SLOT				= 5;
public static final int MAX_QUEUE_LENGTH		= 20;
public static final int MAX_SEATS				= 10;
public static final int MIN_SEATS				= 3;

// Round States                        
public static final int ROUND_PENDING			= 0;
public static final int ROUND_ACTIVE			= 1;

// Mode Konstanten
public static final int MODE_NONE   = 0;
public static final int MODE_SINGLE = 1;
public static final int MODE_DOUBLE = 2;

// Phase-Zustaende
public static final int PHASE_WAIT					        = 0;
public static final int PHASE_BET								= 1;
public static final int PHASE_DEAL							= 2;
public static final int PHASE_PLAY							= 3;
public static final int PHASE_REVEAL						= 4;
public static final int PHASE_PAYOUT						= 5;
public static final int PHASE_CLEANUP						= 6;
public static final int PHASE_FINISHED						= 7;
public static final int PHASE_LOCKED						= 8;
public static final int PHASE_RESET							= 9;
public static final int PHASE_MAX							= 10;
public static final int PHASE_COUNT							= 11;

// Karten-Zustaende
public static final int CARD_NONE							= 0;
public static final int CARD_ACE								= 1;
public static final int CARD_TWO								= 2;
public static final int CARD_THREE							= 3;
public static final int CARD_FOUR							= 4;
public static final int CARD_FIVE							= 5;
public static final int CARD_SIX								= 6;
public static final int CARD_SEVEN							= 7;
public static final int CARD_EIGHT							= 8;
public static final int CARD_NINE							= 9;
public static final int CARD_TEN								= 10;

// Spieler-Zustaende
public static final int SEAT_FREE							= 0;

// Action-Konstanten
public static final int ACTION_FOLD						= 0;
public static final int ACTION_CHECK						= 1;
public static final int ACTION_CALL							= 2;
public static final int ACTION_RAISE						= 3;
public static final int ACTION_ALLIN						= 4;
public static final int ACTION_BET							= 5;
public static final int ACTION_DOUBLE						= 6;
public static final int ACTION_SPLIT						= 7;
public static final int ACTION_HIT							= 8;
public static final int ACTION_STAND						= 9;
public static final int ACTION_SURRENDER				  = 10;
public static final int ACTION_INSURE						= 11;

private Scorecard rules				= null;
private GameState round				= null;
private SeatManager seats			= null;
	
//Default			
public static int defaultVersion		= 0;
public static int mode;
	
/**
 * Sets default values in the base class's long fields before building the SeatManager, which gets
 * a reference to this table.
 */
public Table() {
	super(11, 1);
	super.setLong(0, 0L);
	super.setLong(1, 0L);
	super.setLong(2, 0L);
	super.setLong(3, 5L);
	super.setLong(4, 1L);
	super.setLong(5, -1L);
	seats = new SeatManager(this);
}




/**
 * Appends MAX_SLOT + 1 items of type 0, which is six with MAX_SLOT at 5 because the bound is
 * inclusive; createItem makes each one a Cell.
 */
void resetSlots() {
	for (int i = 0; i <= MAX_SLOT; i++)
		super.addItem(0);
}




int indexOfPlayer(Cell par_cell) { 
									//Position des Spielers in der Spielerliste
	return getList(0).indexOf(par_cell); 
}




void setTableMode(int par_mode) {
	super.setInt(0, par_mode);
}




public int getTableMode() {
	return super.getInt(0);
}




public boolean isSingleGameMode() {
	if (super.getInt(0) == PHASE_WAIT)
		return true;
	return false;
}




void setExtraSeats(int par_count) {
	super.setInt(1, par_count);
}




public int getExtraSeats() {
	return super.getInt(1);
}




void setGamePhase(int par_phase) {
	super.setInt(2, par_phase);
}




/**
 * Sends call 11, and handleCall passes the two values on to applyListSize in the same order.
 */
void setListSize(int par_rounds,int par_solos) {
	super.callPair(11, par_rounds, par_solos);	
}




	/**
	 * Runs on call 11 and stores rounds and solos in long fields 3 and 4.
	 */
	private void applyListSize(int par_rounds, int par_solos) {
	super.setLong(3, par_rounds);
	super.setLong(4, par_solos);
}




void setWithoutNines(boolean par_allward) {
	super.setBoolean(8, par_allward);
}




public boolean isWithoutNines() {
	return super.getBoolean(8);
}
	



	
void setThrowingAllowed(boolean par_allward) {
	super.setBoolean(9, par_allward);
}




public boolean isThrowingAllowed() {
	return super.getBoolean(9);
}




void setSecondDulle(boolean par_allward) {
	super.setBoolean(10, par_allward);
}




public boolean isSecondDulle() {
	return super.getBoolean(10);
}




/**
 * True when any of the three option flags, booleans 8, 9 and 10, is set.
 */
public boolean hasSpecialOption() {
	return (isWithoutNines() || isSecondDulle() || isThrowingAllowed());
}




public int getGamePhase() {
	return super.getInt(2);
}




public int getRoundCount() {
	return super.getInt(3);
}




public int getSoloCount() {
	return super.getInt(4);
}
	



	
void setStarter(int par_seat) {
	super.setInt(5, par_seat);
}




public int getStarter() {
	return super.getInt(5);
}




/**
 * The seat number is used directly as the index into list 0, so it must fall within that list.
 */
public Cell getPlayer(int par_seat)   {
	return (Cell)(super.getList(0)).get(par_seat);
}

	


public int getPosition(int par_seat) {
	return MoveValidator.positionOf(this, par_seat);
}
	
	



public void setRotationCount(int par_len) {
	super.setInt(6, par_len);
}




public int getRotationCount() {
	return super.getInt(6);
}




public void setPlayedRotations(int par_len) {
	super.setInt(7, par_len);
}




public int getPlayedRotations() {
	return super.getInt(7);
}




/**
 * Sends call 1 with players, rounds and solos; the receiving side builds a fresh Scorecard from
 * them, replacing any earlier one.
 */
void startList(int par_players, int par_rounds, int par_solos) {
	super.callTriple(1, par_players, par_rounds, par_solos);
}




private void createRules(int par_players, int par_rounds, int par_solos) {
	rules = new Scorecard(par_players, par_rounds, par_solos);
}




public Scorecard getRules() {
	return rules;
}




public SeatManager getSeatManager() {
	return seats;
}




/**
 * Sends call 2, which replaces the current round with a new GameState.
 */
void startRound() {
	super.call(2);	
}




/**
 * Only flags that are set are passed on, so an option left false keeps whatever GameState starts
 * with.
 */
private void createRound() {
	round = new GameState();
	
	if (isWithoutNines())
		round.setWithoutNines(true);
			
	if (isThrowingAllowed())
		round.setThrowingAllowed(true);
			
	if (isSecondDulle())
		round.setSecondDulle(true);		
}




public GameState getRound() {
	return round;
}




/**
 * Sends call 0, which drops the round and unmarks every seat cell.
 */
void resetTable() {
	super.call(0);
}




private void clearSeats() {
	// The round is dropped, but seat cells stay in the list, only marked not ready and not waiting.
	round = null;
								
	Enumeration elements = super.getList(0).elements();
	while (elements.hasMoreElements()) {
		Cell pl = (Cell)elements.nextElement();
	    pl.setReady(false);
	    pl.setWaiting(false);
	}
}




void setSeatState(int par_seat, int par_state) {
	super.callPair(3, par_seat, par_state);			
}	




/**
 * The lead is recomputed right after each seat-state change so that it follows the result of the
 * mandatory-solo check in updateLead.
 */
private void updateRound(int par_seat, int par_state) {
	round.setSeatState(par_seat, par_state);
	updateLead();
}




private void updateLead() {
	// The soloist of a mandatory solo leads the first trick; in every other game forehand does.
	if (MoveValidator.mandatorySoloSeat(this) >= 0)
		round.setLead(MoveValidator.positionOf(this, MoveValidator.leadSeat(this)));
}




/**
 * Scores the current round with the rules and sends the resulting array as call 4.
 */
void computeScores() {
	super.callArray(4, rules.scoreGame(round));
}




private void applyScores() {
	int[] score = rules.scoreGame(round);
	rules.restoreGame(score);
}

	
	



public void playCard(Card par_card) {
	// Sends color (suit) first and value (rank) second, the order of new Card in code 5.
	super.callPair(5, par_card.getColor(), par_card.getValue());
}

	



/**
 * Rebuilds the card from the two values sent by playCard and adds it to the current round, so call
 * 2 must have created a round first.
 */
private void addCard(int par_suit, int par_rank) {
	Card card = new Card(par_suit, par_rank);
	round.addCard(card);
}




public void sendRoundPhase(int par_phase) {
	super.callInt(6, par_phase);
}




private void setRoundPhase(int par_phase) {
	round.setPhase(par_phase);
}




/**
 * Sends call 7; position and level reach round.announce unchanged.
 */
public void announce(int par_pos, int par_level) {
	super.callPair(7, par_pos, par_level);
}




private void addAnnouncement(int par_pos, int par_level) {
	round.announce(par_pos, par_level);
}




/**
 * Call 8 carries no data and only records a hesitation in the round.
 */
public void hesitate() {
	super.call(8);
}




private void addHesitation() {
	round.hesitate();
}




/**
 * Flattens the points into x,y pairs before sending call 9; for (3,4) and (5,6) the array is 3, 4,
 * 5, 6, which parsePoints turns back into points.
 */
public void setSeatPositions(Point[] par_pos) {
    int[] vPos = new int[par_pos.length*2];
	for (int n = 0;  n < vPos.length;  n+=2) {
		vPos[n]   = par_pos[n/2].x;
	    vPos[n+1] = par_pos[n/2].y;
	}
	super.callArray(9, vPos);
}




/**
 * Builds a Layout from the received points and marks each seat cell free where the layout reports
 * it unoccupied.
 */
private void setSeatLayout(Point[] par_pos) {
	Layout l = new Layout(this);
	l.setPositions(par_pos);
	boolean[] occupy = l.getOccupied();
			
	for (int i = 0;  i < occupy.length;  i++) {
		// Only the first extraSeats + 4 entries are updated, e.g. indices 0 to 6 for 3 seats.
		if (getExtraSeats() + 4 > i) {
			getPlayer(i).setFree(!occupy[i]);
		}
	}
	super.callArray(7, l.getPlacement());
}




/**
 * Reads the strings two at a time as x and y; an odd trailing string is ignored, so five strings
 * give two points, and a non-numeric string throws NumberFormatException.
 */
public static Point[] parsePoints(String[] par_points) {
			Point[] result = new Point[par_points.length/2];
			for(int n = 0;  n < result.length;  n++) {
				result[n] = new Point(Integer.parseInt(par_points[n*2]),
									  Integer.parseInt(par_points[n*2+1]) );
			}
			return result;
}

	
	



/**
 * Sends call 10, which hands the seat number to SeatManager.reset.
 */
void clearSeat(int par_seat)  {
	super.callInt(10, par_seat);
}




private void resetSeat(int par_seat) {
	seats.reset(par_seat);
}

	
	



/**
 * Dispatches an incoming call by code and parses its string arguments as ints; codes outside 0 to
 * 11 are ignored, and a non-numeric argument throws NumberFormatException.
 */
@Override
protected void handleCall(int par_cc, String[] data) {
	if (par_cc == 0) {
		clearSeats();

	} else if (par_cc == 1) {
		// Players, rounds and solos come in the order startList sends them.
		createRules(Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));

	} else if (par_cc == 2) {
		createRound();

	} else if (par_cc == 3) {
		updateRound(Integer.parseInt(data[0]), Integer.parseInt(data[1]));

	} else if (par_cc == 4) {
		applyScores();

	} else if (par_cc == 5) {
		addCard(Integer.parseInt(data[0]), Integer.parseInt(data[1]));

	} else if (par_cc == 6) {
		setRoundPhase(Integer.parseInt(data[0]));

	} else if (par_cc == 7) {
		addAnnouncement(Integer.parseInt(data[0]), Integer.parseInt(data[1]));

	} else if (par_cc == 8) {
		addHesitation();

	} else if (par_cc == 9) {
		setSeatLayout(parsePoints(data));

	} else if (par_cc == 10) {
		resetSeat(Integer.parseInt(data[0]));

	} else if (par_cc == 11) {
		applyListSize(Integer.parseInt(data[0]), Integer.parseInt(data[1]));

	}
}




@Override
protected Event createItem(int par_type) {	
	return new Cell();
}

	
	



@Override
public int getVersion() {
	return defaultVersion;
}




/**
 * Writes the round as a byte count followed by each byte as a decimal string, then the extra bytes
 * the same way; -1 stands for no round, while an empty round still writes 0 so the reader rebuilds
 * it. For bytes 7 and -2 and no extra bytes the section is 2, "7", "-2", 0.
 */
@Override
protected void writeData(Message par_msg) {
	if (getRound()!= null) {
		byte[] iCode = getRound().getBytes();
		par_msg.addInt(iCode.length);
		
		for(int n = 0;  n < iCode.length;  n++) {
			par_msg.addString(String.valueOf(iCode[n]));
		}
		byte[] aCode = getRound().getExtraBytes();
		par_msg.addInt(aCode.length);

		for(int n = 0;  n < aCode.length;  n++) {
			par_msg.addString(String.valueOf(aCode[n]));
		}
	}
	else {
									//keine Runde vorhanden
		par_msg.addInt(-1);
	}	

	// Rules go as game count, players, rounds and mandatory solos, then for each game its type,
	// seat, place count, places and points; -1 again means none.
	if (getRules() != null) {
		int len = getRules().getGameCount();
		par_msg.addInt(len);
		par_msg.addInt(getRules().getPlayers());
		par_msg.addInt(getRules().getRounds());
		par_msg.addInt(getRules().getMandatorySolos());

		for(int n = 0;  n < len;  n++) {
			par_msg.addInt(getRules().getGameType(n));
			par_msg.addInt(getRules().getGameSeat(n));

			par_msg.addInt(getRules().getGamePlaces(n).length);
			for(int k = 0;  k < getRules().getGamePlaces(n).length;  k++) {
				par_msg.addInt(getRules().getGamePlaces(n)[k]);
			}

			par_msg.addInt(getRules().getGamePoints(n));
		}

	}
	else {
		par_msg.addInt(-1);
	}

	// Each of the six slots adds its owner and its state, the pair readSeats reads back.
	for (int n = 0;  n <= MAX_SLOT;  n++) {
		par_msg.addInt(seats.getOwner(n));
		par_msg.addValue(seats.getState(n));
	}
}




/**
 * Reads the sections in the order writeData wrote them; each reader returns the index just past
 * what it consumed, and the lead is recomputed once the seats are in place.
 */
@Override
protected void readData(Message par_msg, int par_idx) {
	par_idx = readRound(par_msg, par_idx);
	par_idx = readRules(par_msg, par_idx);
	par_idx = readSeats(par_msg, par_idx);
	updateLead();
}




private int readRound(Message par_msg, int par_idx) {
	// A length of -1 leaves the existing round untouched and consumes only that one field.
	int len = par_msg.getInt(par_idx++);
	if (len == -1)
		return par_idx;

	round = new GameState();
	// Bytes come back from their decimal strings; checkedLength rejects a count that could not fit
	// in the line before the array is allocated.
	byte[] iCode = new byte[checkedLength(par_msg, len)];
	for(int n = 0;  n < iCode.length;  n++) {
		iCode[n] = Byte.parseByte(par_msg.getString(par_idx++));
	}
	getRound().setBytes(iCode);
	len = par_msg.getInt(par_idx++);
	byte[] aCode = new byte[checkedLength(par_msg, len)];
	for(int n = 0; n < aCode.length; n++) {
		aCode[n] = Byte.parseByte(par_msg.getString(par_idx++));
	}
	getRound().setExtraBytes(aCode);
	return par_idx;
}




private int readRules(Message par_msg, int par_idx) {
	int len = par_msg.getInt(par_idx++);
	if (len == -1)
		return par_idx;

	// Players, rounds and mandatory solos, in the order writeData wrote them.
	int first = par_msg.getInt(par_idx++);
	int second = par_msg.getInt(par_idx++);
	int third = par_msg.getInt(par_idx++);
	rules = new Scorecard(first, second, third);
	for (int n = 0; n < len; n++) {
		first = par_msg.getInt(par_idx++);
		second = par_msg.getInt(par_idx++);
		int[] aPar = new int[checkedLength(par_msg, par_msg.getInt(par_idx++))];
		for (int k = 0; k < aPar.length; k++) {
			aPar[k] = par_msg.getInt(par_idx++);
		}
		third = par_msg.getInt(par_idx++);
		// Type 0 keeps all places, while types 2 and 1 use only the first; a game of any other
		// type is skipped, but its fields were already read, so the index stays aligned with the
		// next game.
		if (first == 0) {
			rules.addGame(second, aPar, third);
		}
		else if (first == 2) {
			rules.addBonusGame(second, aPar[0], third);
		}
		else if (first == 1) {
			rules.addSingleGame(second, aPar[0], third);
		}
	}
	return par_idx;
}




/* Each field of a message takes at least one character of its line,
 * so a count of fields can never exceed the length of that line */
private static int checkedLength(Message par_msg, int par_len) {
	// For a 40-character line, a count of 50 or -3 throws IllegalArgumentException, while 0 is
	// accepted and gives an empty array.
	if (par_len < 0 || par_len > par_msg.toLine().length())
		throw new IllegalArgumentException("invalid length: " + par_len);
	return par_len;
}




/**
 * Reads owner and state for each of the six slots, two fields per slot.
 */
private int readSeats(Message par_msg, int par_idx) {
	for (int n = 0;  n <= MAX_SLOT;  n++) {
		seats.setSeat(n, par_msg.getInt(par_idx), par_msg.getInt(par_idx + 1));
		par_idx += 2;
	}
	return par_idx;
}




/**
 * Lists the used and total rotation counts and, for each seat cell, whether it is occupied.
 */
public String describeTable() {
	String text = "***** ZK Daten Tisch *****";
	text += "Warteschlange " + getPlayedRotations()
		 +  "  von " + getRotationCount() 
		 +  " belegt (Servercap : " + MAX_SLOT + ")";
	for(int n = 0;  n < getList(0).size();  n++) {
		boolean hasOwner = ((Cell)super.getList(0).get(n)).isOccupied();
		text += "Platz " + n + " besetzt : " + hasOwner;
	}
	return text;
}
}
