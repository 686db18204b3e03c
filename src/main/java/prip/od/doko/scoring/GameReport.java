/*
 * Derives scoring facts about one recorded Doppelkopf game held in an AnnouncementText: the game
 * kind, the solo type, each seat's side (Re or Kontra), trick winners, point totals per side,
 * checks for announcements, reservations and seating, and a German text report. getKind and
 * getSoloType feed nearly every other query. getTrickWinners supplies the seat behind each trick,
 * and evaluateCard supplies each seat's side. Most getters store their first result in a
 * sentinel-initialised field that nothing here resets, so later changes to the game are not picked
 * up.
 */
package prip.od.doko.scoring;

import java.util.ArrayList;

import prip.base.cards.Card;
import prip.base.cards.CardFace;
import prip.base.util.IntArrays;
import prip.od.dokobasics.dokoengine.Tisch;

public class GameReport
{
	/**
	 * Game-kind codes returned by getKind, getSoloType and getRoundType and named by getGameName;
	 * GAME_SILENT_MARRIAGE (10) also comes back from getSoloType as an announcement type.
	 */
	public static final int GAME_NORMAL = 0;
	public static final int GAME_MARRIAGE = 1;
	public static final int GAME_SILENT_MARRIAGE = 10;
	public static final int GAME_BUBBLE_SOLO = 2;
	public static final int GAME_LADY_SOLO = 3;
	public static final int GAME_ACE_SOLO = 4;
	public static final int GAME_CLUB_SOLO = 5;
	public static final int GAME_SPADE_SOLO = 6;
	public static final int GAME_HEART_SOLO = 7;
	public static final int GAME_DIAMOND_SOLO = 8;	
	public static final int GAME_ACE_SOLO_ALT = 9;
	
	/**
	 * Per-seat side codes; evaluateCard yields only NONE, RE or CONTRA, which is why these three
	 * can index the three-slot count array in getSoloSeat.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_RE = 1;
	public static final int STATUS_CONTRA = 2;
	public static final int STATUS_UNKNOWN = 3;
	
	public static final int SIDE_NONE = 0;
	public static final int SIDE_RE = 1;
	public static final int SIDE_CONTRA = 2;
	
	public static final int PHASE_NONE = 0;
	public static final int PHASE_FIRST = 1;
	public static final int PHASE_SECOND = 2;
	public static final int PHASE_THIRD = 3;
	public static final int PHASE_FOURTH = 4;
	public static final int PHASE_FIFTH = 5;
	public static final int PHASE_SIXTH = 6;
	
	public static final int ROLE_NONE = 0;
	public static final int ROLE_PLAYER = 1;
	public static final int ROLE_PARTNER = 2;
	public static final int ROLE_OPPONENT = 3;
	public static final int ROLE_OTHER = 4;
	
	/**
	 * The recorded game every query reads; it is set only in the constructor.
	 */
	private AnnouncementText game;
	
	/**
	 * Each cache starts at a value its getter never produces, so "not yet computed" stays distinct
	 * from a real answer. That value is -1 where results are non-negative, -2 where -1 is a valid
	 * answer, and -3 for trumpCache because getSoloSeat returns both -1 and -2.
	 */
	private int kindCache = -1;
	private int soloCache = -2;
	private int roundCache = -2;
	private int leaderCache = -2;
	private int trumpCache = -3;
	private int winnersCache = -2;
	private Card[] handsCache = null;
	private int[] charValues = null;
	private int[] trickWinners = null;
	/**
	 * One sentinel guards both totals: getPointsFor fills reCache and contraCache together, so
	 * reCache alone being -1 means neither is known.
	 */
	private int reCache = -1;
	private int contraCache = -1;
	
	private PlayState playState = null;
	
	public GameReport(AnnouncementText value)
	{
		game = value;
	}
	
	public AnnouncementText getGame()
	{
		return game;
	}
	
	public PlayState getPlayState()
	{
		if (playState == null)
			playState = new PlayState(game);
		return playState;
	}
	
	/**
	 * A slot still at -1 in any of the four seats makes a normal game. Otherwise an unannounced
	 * marriage is a marriage, and the rest is split by the first card value. Example: all slots
	 * set, no marriage, nines in play, first value 48 gives GAME_LADY_SOLO; the same game with 40
	 * gives GAME_BUBBLE_SOLO.
	 */
	public int getKind()
	{
		if (kindCache != -1)
			return kindCache;
		
		for (int s = 0; s < 4; s++)
		{
			if (game.getSlot(s) == -1)
			{
				kindCache = GAME_NORMAL; 
				return kindCache;
			}
		}
		
		if (game.hasMarriage() && (game.getAnnouncement() == null)) // Hochzeit 
		{  
			kindCache = GAME_MARRIAGE;
			return kindCache;
		}

		int firstCard = game.getFirstCardValue();
		if (((game.isWithoutNines()) && (firstCard == 40)) || 
			((!game.isWithoutNines()) && (firstCard == 48))) 
			kindCache = GAME_LADY_SOLO;
		else
			kindCache = GAME_BUBBLE_SOLO;
        
		return kindCache;
	}
	
	/**
	 * Gives -1 for normal and marriage kinds; otherwise it gives the announcement type, or
	 * GAME_NORMAL when nothing was announced.
	 */
	public int getSoloType()
	{
		if (soloCache != -2)
			return soloCache;
		
		if (getKind() <= GAME_MARRIAGE)
		{
			soloCache = -1;
			return soloCache;
		}
		
		AnnouncementText.Announcement ann = game.getAnnouncement();
		if (ann == null)
			soloCache = GAME_NORMAL;
		else
			soloCache = ann.getType();
		return soloCache;
	}
	
	/**
	 * Kinds below GAME_LADY_SOLO give -1. An unannounced game becomes a silent marriage when
	 * findReService finds a seat, and a silent-marriage announcement maps to GAME_MARRIAGE. Any
	 * other type is shifted down by GAME_ACE_SOLO_ALT, so type 9 gives 0.
	 */
	public int getRoundType()
	{
		if (roundCache != -2)
			return roundCache;
		if (getKind() < GAME_LADY_SOLO)
		{
			roundCache = -1;
			return roundCache;
		}
		
		int solo = getSoloType();
		if (solo == GAME_NORMAL)
		{
			int reservation = findReService();
			if (reservation != -1)
				roundCache = GAME_SILENT_MARRIAGE; // Stille Hochzeit
			else
				roundCache = GAME_NORMAL; // Normalspiel
			return roundCache;
		}
		
		if (solo == GAME_SILENT_MARRIAGE)
			roundCache = GAME_MARRIAGE;
		else
			roundCache = solo - GAME_ACE_SOLO_ALT;
		return roundCache;
	}
	
	public int getLeaderSeat()
	{
		if (leaderCache != -2)
			return leaderCache;
		
		AnnouncementText.Announcement ann = game.getAnnouncement();
		if (ann == null)
			leaderCache = -1;
		else
			leaderCache = ann.getSeat();
		return leaderCache;
	}
	
	/**
	 * The array from getCards is kept, and the same reference goes to every later caller.
	 */
	public Card[] getHands()
	{
		if (handsCache != null)
			return handsCache;
		
		handsCache = game.getCards();
		return handsCache;
	}
	
	/**
	 * Counts the cards the seat has given up from a twelve-card hand; a hand of 9 gives 3.
	 */
	public int getCardRank(int seat)
	{
		return 12 - (getHands())[seat].getCardCount();
	}
	
	public Card mergeHands()
	{
		Card[] hands = getHands();
		Card r = new Card();
		for (int x = 0; x < hands.length; x++)
		{
			r.addCards(hands[x]);
		}
		return r;
	}
	
	/**
	 * Returns the first seat, checked from 0 to 3, whose hand holds exactly two cards in the range
	 * 0..10; a seat with one or three such cards does not count, and -1 means none matched.
	 */
	public int findReService()
	{
		Card[] hands = getHands();
		for (int x = 0; x < 4; x++)
		{
			if (hands[x].countInRange(0, 10) == 2)
				return x;
		}
		
		return - 1;
	}
	
	public int getCardValue(int seat)
	{
		return evaluateCard(seat, null);
	}
		
	/**
	 * Decides one seat's side, optionally as if exchanged were added to its playable cards. Only a
	 * countWinnersPlayed of exactly 0 stops early, because outside a silent marriage that method
	 * returns -1.
	 */
	public int evaluateCard(int seat, Card exchanged)
	{
		if (getKind() <= GAME_MARRIAGE)
			return STATUS_NONE;
		
		if (countWinnersPlayed() == 0)
			return STATUS_NONE;
		
		int solo = getSoloType();
		boolean lady = getKind() == GAME_LADY_SOLO;
		
		if (solo == GAME_NORMAL)
		{
			// a card in the range 0..10 in the hand marks the Re side
			Card chand = game.getPlayableCards(seat);
			if (exchanged != null)
				chand.addCards(exchanged);
			if (chand.hasInRange(0, 10))
				return STATUS_RE;
			
			// With no card in range, a lady-solo kind or any exchange settles on Kontra; only
			// otherwise do the recorded first and second seats decide.
			if (lady || (exchanged != null))
				return STATUS_CONTRA;
			
			int re1 = game.getFirstSeat();
			int re2 = game.getSecondSeat();
			if (seat == re1)
				return STATUS_RE;
			if (seat == re2)
				return STATUS_CONTRA;
			
			// A positive value puts the seat on Re when no second seat is recorded, else on Kontra
			// when no first seat is; with both recorded, or a value of zero or less, the side
			// stays unknown.
			int anncSeat = game.getValueAt(seat); 
			if ((anncSeat > 0) && (re2 < 0))
				return STATUS_RE;
			if ((anncSeat > 0) && (re1 < 0))
				return STATUS_CONTRA;
			return STATUS_NONE;
		}

		// In a silent marriage, the leader and the winner of the last trick counted by
		// countWinnersPlayed are Re. Example: leader 1, a count of 2 and winners [1, 3, ...] make
		// seats 1 and 3 Re, and the others Kontra.
		if (solo == GAME_SILENT_MARRIAGE)
		{
			int winner = (getTrickWinners())[countWinnersPlayed() - 1];
			if ((getLeaderSeat() == seat) || (winner == seat))
				return STATUS_RE;
			return STATUS_CONTRA;
		}
				
		if (getLeaderSeat() == seat)
			return STATUS_RE;
		return STATUS_CONTRA;
	}
	
	public int[] getCardStatus()
	{
		return getCardStatusFor(null);
	}
	
	/**
	 * Exchanged cards apply only when the array has exactly four entries; a null entry leaves that
	 * seat unexchanged.
	 */
	public int[] getCardStatusFor(Card[] exchanged)
	{
		int[] r = new int[4];
		for (int x = 0; x < 4; x++)
		{
			if ((exchanged == null) || (exchanged.length != 4) || (exchanged[x] == null))
				r[x] = getCardValue(x);
			else
				r[x] = evaluateCard(x, exchanged[x]);
		}
		return r;
	}
	
	public int getStackRating()
	{
		Card stack = game.getStack();
		int solo = getSoloType();
		if (solo == -1)
			return -2;
		return GameRules.rateStack(stack, solo);
	}
	
	/**
	 * findWinningCard gives the winning position inside trick x+1, which getPlayerAt turns into a
	 * seat. Tricks are 1-based in the game and 0-based here. Tricks played after the first call
	 * are not included.
	 */
	public int[] getTrickWinners()
	{
		if (trickWinners != null)
			return trickWinners;
		
		int solo = getSoloType();
		trickWinners = new int[game.getPlayedCount(true)];
		for (int x = 0; x < trickWinners.length; x++)
		{
			int idx = GameRules.findWinningCard(game.getCardAt(x + 1), solo, game.isSecondDulleTrump());
			trickWinners[x] = game.getPlayerAt(idx, x + 1);
		}
		return trickWinners;
	}
	
	/**
	 * With no counted trick, this returns countWinnersPlayed minus one: -2 outside a silent
	 * marriage and -1 at zero. Otherwise it returns the seat that won the last counted trick.
	 */
	public int getTrickCount()
	{
		int n = countWinnersPlayed();
		if (n <= 0)
			return n - 1;
		return (getTrickWinners())[countWinnersPlayed() - 1];
	}
	
	
	/**
	 * Only a silent marriage is counted, and other types return -1 uncached. Over the first three
	 * tricks it returns x+1 for the first trick won by a non-negative seat other than the leader.
	 * It returns 3 once a third trick exists without such a win, and 0 otherwise. Example: winners
	 * [2, 0] with leader 2 give 2.
	 */
	public int countWinnersPlayed()
	{
		if (winnersCache != -2)
			return winnersCache;
		
		if (getSoloType() != GAME_SILENT_MARRIAGE)
			return -1;
		
		int[] tw = getTrickWinners();
		int seat = getLeaderSeat();
		
		for (int x = 0; (x < 3) && (tw.length >= x + 1); x++)
		{
			if ((tw[x] >= 0) && (tw[x] != seat))
			{ 
				winnersCache = x + 1;
				return winnersCache;
			}
			if (x == 2)
			{
				winnersCache = 3;
				return winnersCache;
			}
		}
		
		winnersCache = 0;
		return winnersCache;
	}
	
	/**
	 * getSoloType only yields this type from a present announcement, so it is read without a null
	 * check.
	 */
	public int getReSeat()
	{
		if (getSoloType() != GAME_SILENT_MARRIAGE)
			return -1;
		return game.getAnnouncement().getSeat();
	}
	
	public int getSoloPlayer()
	{
		int solo = getSoloType();
		if (solo == -1)
			return -2;
		if (!GameRules.isSoloGame(solo))
			return -1;
		return getSoloSeat();
	}
	
	/**
	 * One Re against three Kontra names the Re seat, exactly two Re gives -1, and any other mix
	 * gives -2. Several queries below work only when this is -1.
	 */
	public int getSoloSeat()
	{
		if (trumpCache != -3)
			return trumpCache;
		int[] status = getCardStatus();
		int[] count = new int[3];
		count[STATUS_NONE] = 0; 
		count[STATUS_RE] = 0;
		count[STATUS_CONTRA] = 0;

		for (int x = 0; x < 4; x++)
		{
			count[status[x]] ++;
		}
		
		if ((count[STATUS_RE] == 1) && (count[STATUS_CONTRA] == 3))
		{
			for (int x = 0; x < 4; x++)
			{
				if (status[x] == STATUS_RE)
					trumpCache = x;
			}
		}
		else if (count[STATUS_RE] == 2)
			trumpCache = -1;
		else
			trumpCache = -2;
		
		return trumpCache;
	}
	
	/**
	 * Gives each seat's announcement value, with -1 read as 0.
	 */
	public int[] getTrumpPoints()
	{
		if (charValues != null)
			return charValues;
		
		charValues = new int[4];
		for (int x = 0; x < 4; x++)
		{
			int car = game.getValueAt(x);
			if (car == -1)
				charValues[x] = 0;
			else
				charValues[x] = car;
		}
		return charValues;
	}
	
	/**
	 * Returns the highest value among seats on the requested side after any exchange, or 0 when
	 * none is positive.
	 */
	public int getBestPoints(boolean re, Card[] exchanged)
	{
		int[] cr = getCardStatusFor(exchanged);
		int[] cv = getTrumpPoints();
		int mx = 0;
		for (int x = 0; x < 4; x++)
		{
			if (re && (cr[x] == STATUS_RE) && (cv[x] > mx))
				mx = cv[x];
			else if ((!re) && (cr[x] == STATUS_CONTRA) && (cv[x] > mx))
				mx = cv[x];
		}
		return mx;
	}
	
	/**
	 * Tricks won by seats of unknown side count for neither side.
	 */
	public int countPlayedCards(boolean re)
	{
		int[] tw = getTrickWinners();
		int[] cr = getCardStatus();
		int ct = 0;
		for (int x = 0; x < tw.length; x++)
		{
			if ((re && (cr[tw[x]] == STATUS_RE)) || ((!re) && (cr[tw[x]] == STATUS_CONTRA)))
				ct++;
		}
		
		return ct;
	}
	
	public int countOccurrences(int seat)
	{
		int[] tw = getTrickWinners();
		int ct = 0;
		for (int x = 0; x < tw.length; x++)
		{
			if (tw[x] == seat)
				ct++;
		}
		
		return ct;
	}
	
	// -------------------------------------------------------
	// Berechnungen für Tisch 
	// -------------------------------------------------------

	public int[] getTableCards(Tisch t)
	{
		// The check is a reference comparison, so a table holding any other game object gives
		// null.
		if (t.getZKTisch().getGame() != game)
			return null;
		
		// If any seat cannot be mapped or has no player, cards becomes null and the totals use the
		// unexchanged statuses.
		Card[] cards = new Card[4];
		for (int seat = 0; seat <= 3; seat++)
		{
			int idx = SeatLookup.seatAt(t.getZKTisch(), seat);
			if (idx < 0)
			{
				cards = null;
				break;
			}
			Player p = t.GetSpielerBySitzplatz(idx);
			if (p == null)
			{
				cards = null;
				break;
			}
			cards[seat] = p.getHand();
		}
		// Index 0 holds Re and index 1 Kontra. Both come from the shared point cache, so an
		// earlier getPoints call fixes them.
		int[] r = new int[2];
		r[0] = getPointsFor(true, cards);
		r[1] = getPointsFor(false, cards);
		return r;
	}
	
	
	// -------------------------------------------------------
	// Berechnungen
	// -------------------------------------------------------
	
	public int getPoints(boolean re)
	{
		return getPointsFor(re, null);
	}
	
	/**
	 * Adds each trick's points to its winner's side, and tricks won by an unknown side go to
	 * neither. Both totals are stored on the first call, and later calls return them whatever
	 * exchanged is.
	 */
	public int getPointsFor(boolean re, Card[] exchanged)
	{
		if ((reCache != -1) && re)
			return reCache;
		if (reCache != -1)
			return contraCache;

		int[] tw = getTrickWinners();
		int[] cr;
		if (exchanged == null)
			cr = getCardStatus();
		else
			cr = getCardStatusFor(exchanged);

		reCache = 0;
		contraCache = 0;
		for (int x = 0; x < tw.length; x++)
		{
			Card trck = game.getCardAt(x + 1);
			if (cr[tw[x]] == STATUS_RE)			
				reCache += GameRules.getPoints(trck);
			else if (cr[tw[x]] == STATUS_CONTRA)
				contraCache += GameRules.getPoints(trck);
		}
		
		if (re)
			return reCache;
		return contraCache;
	}
	
	/**
	 * Lists the 0-based indexes of tricks worth at least 40 points won by the requested side, in
	 * play order; it works only when getSoloSeat is -1.
	 */
	public int[] getTrumpCards(boolean re)
	{
		int[] ret = new int[0];
		
		if (getSoloSeat() != -1)
			return ret;
		
		int count = game.getPlayedCount(true);
		int[] tw = getTrickWinners();
		int[] cs = getCardStatus();
		
		for (int x = 0; x < count; x++)
		{
			if (GameRules.getPoints(game.getCardAt(x + 1)) < 40)
				continue;
			
			if ((re && (cs[tw[x]] == STATUS_RE)) || ((!re) && (cs[tw[x]] == STATUS_CONTRA)) )
			{
				ret = IntArrays.append(ret, x);
			}
		}
		return ret;
	}
	
	/**
	 * Scans every trick for cards of rank 12 and suit 3. Here winner is the side of the seat that
	 * played the card, and loser the side that took the trick. A card counts only when both sides
	 * are known and differ. The trick index is added when the trick-taking side is the one
	 * requested, so a trick with two such cards is listed twice.
	 */
	public int[] getCatchableCards(boolean re)
	{
		int[] ret = new int[0];
		
		if (getSoloSeat() != -1)
			return ret;
		
		int count = game.getPlayedCount(true);
		int[] tw = getTrickWinners();
		int[] cs = getCardStatus();
		
		for (int x = 0; x < count; x++)
		{
			Card t = game.getCardAt(x + 1);
			for (int y = 0; y < t.getCardCount(); y++)
			{
				CardFace c = t.getCard(y);
				if ((c.getRank() != 12) || (c.getSuit() != 3))
					continue;
				
				int winner = cs[game.getPlayerAt(y, x + 1)];
				int loser = cs[tw[x]];
				if ((loser == 0) || (winner == 0) || (loser == winner))
					continue;
				
				if ((re && (loser == STATUS_RE)) || ((!re) && (loser == STATUS_CONTRA)) )
				{
					ret = IntArrays.append(ret, x);
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reports the side of the last trick's winner when the card that seat played there has rank 9
	 * and suit 0.
	 */
	public int getWinnerSide()
	{
		if (getSoloSeat() != -1)
			return SIDE_NONE;
		if (getKind() != GAME_LADY_SOLO)
			return SIDE_NONE;
		
		int count = game.getPlayedCount(true);
		int[] tw = getTrickWinners();
		int[] cs = getCardStatus();
		
		CardFace win = game.getTrickCard(tw[count - 1], count);
		if ((win.getRank() != 9) || (win.getSuit() != 0))
			return SIDE_NONE;
		if (cs[tw[count - 1]] == STATUS_RE)
			return SIDE_RE;
		if (cs[tw[count - 1]] == STATUS_CONTRA)
			return SIDE_CONTRA;
		return SIDE_NONE;
	}
	
	/**
	 * Compares the cards played from the current hand (Re) or the opponent hand with GameRules'
	 * requirement for the current countWinnersPlayed. It returns -1 when there is no hand and -2
	 * when no requirement exists.
	 */
	public int checkAnnouncement(boolean re)
	{
		Card hand = null;
		if (re)
			hand = game.getCurrentHand();
		else			
			hand = game.getOpponentHand();
		if (hand == null)
			return -1;
		
		int required = GameRules.getRequiredValue(countWinnersPlayed());
		if (required == -1)
			return -2; // ERROR
		
		if (12 - hand.getCardCount() >= required)
			return 1; // Ankündigung Legal
		return -3; // Ankündigung Illegal
	}
	
	/**
	 * Checks run in order, and the first failure's code is returned. Exchanged counts here with
	 * four or more entries, but getBestPoints applies it only with exactly four.
	 */
	public int checkReservation(int seat, int type, Card[] exchanged)
	{
		if (getKind() != GAME_BUBBLE_SOLO)
			return -1; // NOT ALLOWED
		
		int status = 0;
		if ((exchanged == null) || (exchanged.length < 4))
			status = getCardValue(seat);
		else
			status = evaluateCard(seat, exchanged[seat]);
		
		if (status == STATUS_NONE)
			return -2; // NOT ALLOWED AT THIS POINT
		
		if (((status == STATUS_RE) && (type == 2)) || 
				((status == STATUS_CONTRA) && (type == 1)))
			return -7; // REJECTED DUE TO ANNOUNCEMENT OPPOSITE TEAM

		int ownPoints = getBestPoints((status == STATUS_RE), exchanged);
		int otherPoints = getBestPoints((status != STATUS_RE), exchanged);
		if (ownPoints >= type)
			return -3; // REJECTED DUE TO OWN POINTS ALREADY BEING ENOUGH
					
		if ((type >= 3) && (ownPoints == 0))
			return -4; // REJECTED DUE TO NO ANNOUNCEMENT YET

		// A gap in own points makes the next weaker type pass first, stepping down until type 3,
		// which does not recurse. Example: type 5 with own points 2 checks type 4, which checks
		// type 3.
		if ((type >= 4) && (ownPoints < type - 1) && (checkReservation(seat, type - 1, exchanged) != 1))
			return -5; // REJECTED DUE TO WEAKER ANNOUNCEMENT PREVIOUS
		
		if ((type >= 3) && (checkAnnouncement((status == STATUS_RE)) != 1))
			return -8; // REJECTED DUE TO ILLEGAL CURRENT ANNOUNCEMENT 
		
		// The final bar depends on the type, the other side's best value and countWinnersPlayed;
		// the seat passes when its card rank reaches it.
		int required = GameRules.getRequiredPoints(type, otherPoints, countWinnersPlayed());
		
		if (getCardRank(seat) >= required)
			return 1; // ALLOWED
		else
			return -6; // REJECTED DUE TO CARDS RANK TOO LOW 
	}

	/**
	 * Seat 0 is allowed whenever its slot is free; other seats also need their partner seat, per
	 * GameRules, to hold a slot.
	 */
	public int checkPlayable(int seat)
	{
		if (getKind() != GAME_NORMAL)
			return -1; // NOT ALLOWED
		
		if (game.getSlot(seat) >= 0)
			return -2; // ALREADY EXISTING
		
		if (seat == 0)
			return 1; // ALLOWED
		
		int partner = GameRules.partnerOf(seat);
		if (game.getSlot(partner) >= 0)
			return 1; // ALLOWED due to one partner seated
		
		return -3; // NO PARTNER MATCH		
	}
	
	// -------------------------------------------------------
	// Printing
	// -------------------------------------------------------
	
	public ArrayList buildReport()
	{
		// Builds the header, any special rules, the game label, the result text for non-normal
		// games, a row of sides and one row per trick. Lady-solo kinds end with a BodyReader
		// summary. An unresolved solo type stops after its result text.
		ArrayList<String> r = new ArrayList<String>();
		
		r.add("--------------- SPIELVERLAUF ---------------");
		
		if (game.hasSpecialRules())
		{
			String sr = "Sonderregeln : ";
			if (game.isWithoutNines())
				sr += "Ohne Neunen ";
			if (game.isThrowing())
				sr += "Schmeissen ";
			if (game.isSecondDulleTrump())
				sr += "Zweite Dulle sticht ";
			r.add(sr);
		}
		int solo = getSoloType();
		if (solo == -1)
		{
			r.add("Vorbehalte sind noch nicht geklärt");
			r.add(game.getResultText(false));
			return r;
		}
		else if (solo == GAME_NORMAL)
		{
			r.add("Normalspiel");
		}
		else
		{
			if (solo == GAME_SILENT_MARRIAGE)
			{
				int seat = getReSeat();
				// The silent marriage takes its seat from the announcement; other types use
				// getSoloSeat, which can print -1 or -2.
				r.add("Spieler " + String.valueOf(seat) + GameRules.getSoloLabel(solo - GAME_ACE_SOLO_ALT) );
			}
			else
			{
				int seat = getSoloSeat();
				r.add("Spieler " + String.valueOf(seat) + GameRules.getSoloLabel(solo - GAME_ACE_SOLO_ALT) );
			}
		}
		if (solo != GAME_NORMAL)
			r.add(game.getResultText(false));
		
		
		int[] cs = getCardStatus();
		
		String[] row = new String[4];
		for (int x = 0; x < 4; x++)
		{
			if (cs[x] == STATUS_RE)
				row[x] = "Re";
			else if (cs[x] == STATUS_CONTRA)
				row[x] = "Kontra";
			else
				row[x] = "Unbekannt"; 					
		}
		appendRow(row, r);
		// Tells whether the current row was already emitted, so a trick cut short is printed
		// exactly once after the loop.
		boolean processed = false;
		
		
		row = null;
		// rowHasterus is the seat that opened the row and rowIdx the position in it; getRoundSeat
		// turns the pair into a column.
		int rowHasterus = -1;
		int rowIdx = -1;
		// Event type 1 opens a row at the leading seat, and types 2 and 3 annotate the current
		// seat. Type 4 adds a card, starred if it leads, and the fourth card emits the row. Events
		// before the first row have no seat to annotate and are skipped.
		for (int x = 0; x < game.getEventCount(); x++)
		{
			AnnouncementText.Event ev = game.getEvent(x);
			if (row == null && ev.type != 1)
				continue;
			if (ev.type == 2)
			{
				int idx = GameRules.getRoundSeat(rowHasterus, rowIdx);
				row[idx] += "Z";
			}
			
			else if (ev.type == 3)
			{
				int idx = GameRules.getRoundSeat(rowHasterus, rowIdx);
				int type = ev.getAnnouncement().getGame();
				int val = ev.getAnnouncement().getValue();
				if (ev.getAnnouncement().isDoubled())
					row[idx] += "X";
				row[idx] += AnnouncementText.getGameLabel(type) + "(" + String.valueOf(val) + ")";
			}
			
			else if (ev.type == 1)
			{
				processed = false;
				row = new String[4];
				for (int y = 0; y < 4; y++)
					row[y] = "";
				rowHasterus = ev.getSeat();
				rowIdx = 0;
			}
			else if (ev.type == 4)
			{
				CardFace face = ev.getSymbol();
				int idx = GameRules.getRoundSeat(rowHasterus, rowIdx);
				row[idx] += face.getName();
				if (rowIdx == 0)				
					row[idx] += "*";
				
				if (rowIdx == 3)
				{
					processed = true;
					appendRow(row, r);
				}
				rowIdx++;
			}
		}
		if (!processed && row != null)
			appendRow(row, r);
		if (getKind() != GAME_LADY_SOLO)
			return r;
		
		// AUSWERTUNG
		
		BodyReader br = new BodyReader(game);
				
		// Winner 1 reports Re's points and 0 reports Kontra's with the score negated; any other
		// value adds no line.
		if (br.getWinner() == 1)
		{
			r.add("Re gewinnt mit " + String.valueOf(br.getPointsRe()) + " Augen und erhält " + String.valueOf(br.getScore()) + " Punkte");
		}
		else if (br.getWinner() == 0)
		{
			r.add("Kontra gewinnt mit " + String.valueOf(br.getPointsContra()) + " Augen und erhält " + String.valueOf(-br.getScore()) + " Punkte");
		}
		
		
		return r;
		
	}
	
	/**
	 * Pads each cell to 12 characters without cutting longer ones, so columns align only while no
	 * cell exceeds 12; the padding is written back into row.
	 */
	private void appendRow(String[] row, ArrayList r)
	{
		for (int i = 0; i < 4; i++)
		{
			if (row[i].length() < 12)
			{
				for (int x = row[i].length(); x < 12; x++)
				{
					row[i] += " ";
				}
			}
		}
		
		String s = row[0] + row[1] + row[2] + row[3];
		r.add(s);
	}
	
	public void printReport()
	{
		ArrayList<String> l = buildReport();
		for (String ss : l)
		{
			System.out.println(ss);
		}
	}
	
	/**
	 * Both ace-solo codes share one label, and unlisted codes give "?".
	 */
	public static String getGameName(int type)
	{
		if (type == GAME_NORMAL)
			return "Normalspiel";
		if (type == GAME_MARRIAGE)
			return "Hochzeit";
		if (type == GAME_SILENT_MARRIAGE)
			return "Stille Hochzeit";
		if (type == GAME_BUBBLE_SOLO)
			return "Bubensolo";
		if (type == GAME_LADY_SOLO)
			return "Damensolo";
		if (type == GAME_ACE_SOLO || type == GAME_ACE_SOLO_ALT)
			return "Assesolo";
		if (type == GAME_CLUB_SOLO)
			return "Farbsolo Kreuz";
		if (type == GAME_SPADE_SOLO)
			return "Farbsolo Pik";
		if (type == GAME_HEART_SOLO)
			return "Farbsolo Herz";
		if (type == GAME_DIAMOND_SOLO)
			return "Farbsolo Karo";
		return "?";
	}
}
