/*
 * Derives facts about one round from a GameState and caches most of them in fields on first use: a
 * progress value from stage(), the named game kind, the winner of each trick, each seat's party (1
 * Re, 2 Kontra, 0 unknown), card points per party, and whether a seat may raise an announcement.
 * Most queries start from stage(), leadKind() and seatOrder(). The party answers from
 * seatResultWith() feed soloSeat(), highestLevel(), checkSeatLevel() and the point sums. Cached
 * fields are never reset, so moves made in the GameState later do not show up in an existing
 * instance. logLines() renders the moves and the result as padded text rows.
 */
package prip.od.doko.round;

import prip.game.cards.CardStack;
import prip.game.cards.Card;
import prip.base.util.IntArrays;
import prip.od.dokobasics.dokoengine.Tisch;

public class RoundAnalysis
{
	// Spieltypen.
	public static final int normalGame = 0;
	public static final int weddingGame = 1;
	/**
	 * Value 10 lies outside the 0..9 run; weddingSeat() and partnerSeat() compare leadKind()
	 * against the literal 10, and category() and rankForGame() map it to 1 instead of using kind -
	 * 9.
	 */
	public static final int silentWeddingGame = 10;
	public static final int jackSolo = 2;
	public static final int queenSolo = 3;
	public static final int blankSolo = 4;
	public static final int clubSolo = 5;
	public static final int spadeSolo = 6;
	public static final int heartSolo = 7;
	public static final int diamondSolo = 8;
	public static final int aceSolo = 9;

	/**
	 * Seat indices 0..3, the index range of every per-seat array in this class.
	 */
	public static final int firstSeat = 0;
	public static final int secondSeat = 1;
	public static final int thirdSeat = 2;
	public static final int fourthSeat = 3;

	// Parteien.
	public static final int cardKindNone = 0;
	/**
	 * Party codes also serve as indices into the three-slot counter in soloSeat(), so seat party
	 * values must stay within 0..2.
	 */
	public static final int cardKindRe = 1;
	public static final int cardKindKontra = 2;

	public static final int stageIdle = 0;
	public static final int stageBid = 1;
	public static final int stageDeal = 2;
	public static final int stageTrick = 3;
	public static final int stageEnd = 4;
	public static final int stageScore = 5;
	public static final int stageFinal = 6;

	public static final int roleNone = 0;
	public static final int rolePlayer = 1;
	public static final int roleLeader = 2;
	public static final int roleOpponent = 3;
	public static final int roleTeamMate = 4;

	// Das Spiel, auf das die Analyse sich bezieht.
	private GameState game;

	// Zwischenergebnisse, die beim ersten Aufruf berechnet werden.
	private int stage 			= -1;
	/**
	 * -2 marks "not computed" because -1 is a real result (reservations still open); category and
	 * declarer use the same convention.
	 */
	private int leadKind			= -2;
	private int category 			= -2;
	private int declarer			= -2;
	/**
	 * -3 because soloSeat() itself returns -1 and -2.
	 */
	private int soloState 		= -3;
	/**
	 * Holds the 1-based number of the trick that settled the partnership in a silent wedding, or
	 * 0; -2 means not computed.
	 */
	private int partnerIndex 		= -2;

	/**
	 * Filled from game.allHands() on the first hands() call and reused afterwards.
	 */
	private CardStack hands[] = null;
	/**
	 * Cache for announcementLevels(), one level per seat.
	 */
	private int[] cardValues = null;
	// Tabelle der Spieler, welche die Stiche machen.
	private int[] seatOrder = null;
	// Augen der Re- und der Kontrapartei.
	private int reTricks = -1;
	private int kontraTricks = -1;

	private TrickList trickList = null;
	/**
	 * Per-seat cache for seatState(), created on first need with Integer.MIN_VALUE marking seats
	 * not yet computed.
	 */
	private int[] seatStates = null;
	/**
	 * 0 means the party is not known yet; a seat is cached only once seatResultWith() finds 1 or
	 * 2.
	 */
	private int[] seatResults = new int[4];

	public RoundAnalysis(GameState round)
	{
		// Nothing is computed here; every derived value is computed lazily by its getter.
		game = round;
	}

	public GameState game()
	{
		return game;
	}

	public TrickList trickList()
	{
		// TrickList's constructor creates its own RoundAnalysis to read the game kind, so the
		// caches of this instance are not shared with it.
		if (trickList==null)
			trickList = new TrickList(game);
		return trickList;
	}

	/**
	 * Spielstand von 0 bis 3; 3, sobald alle Karten gespielt sind
	 * (40 ohne, 48 mit Neunen).
	 */

	public int stage()
	{
		// -1 marks not computed; the values stored reuse the game-kind constants as plain numbers
		// 0, 1, 2 and 3.
		if (stage!=-1)
			return stage;

		// Progress 0 while any seat still has declaration -1.
		for(int i=0; i<4; i++)
			if (game.declarationOf(i)==-1)
			{
				stage = normalGame;
				return stage;
			}

		// Progress 1 when a reservation is held but no game has been named yet.
		if (game.hasReservation() && game.namedGame()==null)
		{
			stage = weddingGame;
			return stage;
		}

		// Stage 3 (all cards played) when this value equals the card count of the rule set: 40 when isWithoutNines(),
		// 48 otherwise.
		int firstValue = game.cardCount();

		// Example: without nines, 40 cards counted gives 3 and 39 gives 2; with nines the
		// threshold is 48.
		if ((game.isWithoutNines() && firstValue==40)
				|| (!game.isWithoutNines() && firstValue==48))
			stage = queenSolo;
		else
			stage = jackSolo;

		return stage;
	}

	public int leadKind()
	{
		if (leadKind!=-2)
			return leadKind;

		// Progress 0 or 1 yields -1, which leadValue(), gameCardKind() and logLines() read as
		// "reservations undecided".
		if (stage()<=1)
		{
			leadKind = -1;
			return leadKind;
		}

		GameState.Bid firstTrick = game.namedGame();

		// No named bid once reservations are settled means a normal game.
		if (firstTrick==null)
		{
			leadKind = normalGame;
			return leadKind;
		}

		leadKind = firstTrick.kind();
		return leadKind;
	}

	public int category()
	{
		if (category!=-2)
			return category;

		// Only a round at progress 3 gets a category; earlier stages give -1.
		if (stage()<queenSolo)
		{
			category = -1;
			return category;
		}

		int kind = leadKind();

		if (kind==normalGame)
		{
			// In a normal game, one hand holding both (0,10) cards turns the category into
			// silentWeddingGame.
			if (findSeatWithTen()!=-1)
			{
				category = silentWeddingGame;
				return category;
			}

			category = normalGame;
			return category;
		}

		// Other kinds are shifted down by 9, for example kind 12 becomes 3.
		if (kind==silentWeddingGame)
			category = weddingGame;
		else
			category = kind - 9;

		return category;
	}

	public int declarer()
	{
		if (declarer!=-2)
			return declarer;

		GameState.Bid firstTrick = game.namedGame();

		// -1 when no game was named.
		if (firstTrick==null)
			declarer = -1;
		else
			declarer = firstTrick.position();

		return declarer;
	}

	public CardStack[] hands()
	{
		if (hands!=null)
			return hands;

		hands = game.allHands();
		return hands;
	}

	/**
	 * Anzahl der Karten, die der Sitz bereits gespielt hat.
	 */

	public int pointsOf(int seat)
	{
		// Assumes 12-card hands; a hand of 9 cards gives 3.
		return 12 - hands()[seat].size();
	}

	/**
	 * Alle Karten auf den Händen.
	 */

	public CardStack mergedHand()
	{
		CardStack[] cs = hands();
		CardStack merged = new CardStack();

		// Concatenates all four hands in seat order into a new stack; the cached hands are left
		// unchanged.
		for(int i=0; i<cs.length; i++)
			merged.addAll(cs[i]);

		return merged;
	}

	/**
	 * Sitz, der beide Karten (0,10) hält, sonst -1.
	 */

	public int findSeatWithTen()
	{
		CardStack[] cs = hands();

		// Scans seats 0 to 3 and returns the first whose current hand holds exactly two copies of
		// (0,10).
		for(int i=0; i<4; i++)
			if (cs[i].countOf(0,10)==2)
				return i;

		return -1;
	}

	/**
	 * Partei des Sitzes: 1 Re, 2 Kontra, 0 unbekannt.
	 */

	public int seatResult(int seat)
	{
		return seatResultWith(seat,null);
	}

	public int seatResultWith(int seat, CardStack stack)
	{
		// A cached party is returned even when a different extra stack is passed now.
		if (seatResults[seat]!=0)
			return seatResults[seat];

		// partnerSeat() is 0 only in a silent wedding where no trick has settled the partnership
		// yet; that case and progress 0 or 1 return 0 without caching.
		if (stage()<=1 || partnerSeat()==0)
			return 0;

		int lead = leadKind();
		// True only once all cards are played (progress 3).
		boolean isSoloFlag = (stage()==queenSolo);

		if (lead==normalGame)
		{
			// The extra stack, when given, is added to the seat's hand before the (0,10) test.
			CardStack st_SeatHand = game.seatHand(seat);

			if (stack!=null)
				st_SeatHand.addAll(stack);

			// Holding a (0,10) card places the seat in Re.
			if (st_SeatHand.contains(0,10))
			{
				seatResults[seat] = 1;
				return seatResults[seat];
			}

			// After all cards are played, or when extra cards were supplied, a seat without (0,10)
			// is taken to be Kontra.
			if (isSoloFlag || stack!=null)
			{
				seatResults[seat] = 2;
				return seatResults[seat];
			}

			int firstBidder = game.firstBidder();
			int secondBidder = game.secondBidder();

			// Without card evidence, the first bidder counts as Re and the second bidder as
			// Kontra.
			if (seat==firstBidder)
			{
				seatResults[seat] = 1;
				return seatResults[seat];
			}

			if (seat==secondBidder)
			{
				seatResults[seat] = 2;
				return seatResults[seat];
			}

			int seatValue = game.levelOf(seat);

			// A seat with a positive level is Re if no second bidder exists and Kontra if no first
			// bidder exists; for example, level 1 with secondBidder -1 gives Re.
			if (seatValue>0 && secondBidder<0)
			{
				seatResults[seat] = 1;
				return seatResults[seat];
			}

			if (seatValue>0 && firstBidder<0)
			{
				seatResults[seat] = 2;
				return seatResults[seat];
			}

			// Noch nicht bestimmbar, daher nicht gespeichert.
			return 0;
		}

		if (lead==silentWeddingGame)
		{
			// partnerSeat() is a 1-based trick number, hence the -1; with value 2 the winner of
			// the second trick joins the declarer in Re.
			int partnerTrickWinner = seatOrder()[partnerSeat()-1];

			if (declarer()==seat || partnerTrickWinner==seat)
				seatResults[seat] = 1;
			else
				seatResults[seat] = 2;

			return seatResults[seat];
		}

		// In any other named game the declarer alone is Re and the other three seats are Kontra.
		if (declarer()==seat)
			seatResults[seat] = 1;
		else
			seatResults[seat] = 2;

		return seatResults[seat];
	}

	/**
	 * Parteien aller vier Sitze.
	 */

	public int[] seatOutcomes()
	{
		return seatStatesFor(null);
	}

	public int[] seatStatesFor(CardStack[] hands)
	{
		// A per-seat override applies only when the array has exactly four entries and that entry
		// is non-null; results found with extra cards are stored in the shared seatResults cache
		// as well.
		int[] result = new int[4];

		for(int i=0; i<4; i++)
		{
			if (hands!=null && hands.length==4 && hands[i]!=null)
				result[i] = seatResultWith(i,hands[i]);
			else
				result[i] = seatResult(i);
		}

		return result;
	}

	public int leadValue()
	{
		CardStack lc = game.leaderCards();
		int kind = leadKind();

		// -2 signals undecided reservations; otherwise Calc.leadClass classifies the leader's
		// cards for the game kind.
		if (kind==-1)
			return -2;	// Vorbehalt noch nicht entschieden.

		return Calc.leadClass(lc,kind);
	}

	/**
	 * Liefert den Gewinner jedes Stichs.
	 */

	public int[] seatOrder()
	{
		if (seatOrder!=null)
			return seatOrder;

		int kind = leadKind();

		// Trick numbers in GameState are 1-based, so index i refers to trick i+1.
		seatOrder = new int[game.countTricks(true)];

		for(int i=0; i<seatOrder.length; i++)
		{
			// Calc.winnerIndex gives the winning card's position within the trick, and
			// seatOfCardInTrick turns that position into a seat.
			int seatNumber = Calc.winnerIndex(game.trickCards(i+1),kind,game.secondDulleWins());

			seatOrder[i] = game.seatOfCardInTrick(seatNumber,i+1);
		}

		return seatOrder;
	}

	public int weddingSeat()
	{
		// Nur bei stiller Hochzeit bekannt.
		if (leadKind()!=10)
			return -1;

		// In a silent wedding the named bid's position is the wedding seat.
		GameState.Bid aLastTrick = game.namedGame();
		return aLastTrick.position();
	}

	public int declarerCardValue()
	{
		// -1 when not a silent wedding, -2 while no first suit exists; otherwise
		// Calc.combinedValue combines the suit and the seat.
		int aceSeat = weddingSeat();

		if (aceSeat<0)
			return -1;

		int suit = game().firstSuit();

		if (suit<0)
			return -2;

		return Calc.combinedValue(suit,aceSeat);
	}

	/**
	 * Gewinner des Stichs, der die Partnerschaft klärte.
	 */

	public int lastTrickWinner()
	{
		int partner = partnerSeat();

		// Maps 0 to -1 and -1 to -2, so callers can tell "not settled" from "not a silent
		// wedding".
		if (partner<=0)
			return partner-1;

		return seatOrder()[partnerSeat()-1];
	}

	/**
	 * Nummer des ersten der ersten drei Stiche, den nicht der Spielmacher gewann.
	 */

	public int partnerSeat()
	{
		if (partnerIndex!=-2)
			return partnerIndex;

		// Any other game kind returns -1 without caching it.
		if (leadKind()!=10)
			return -1;

		int[] order = seatOrder();
		int declarerSeat = declarer();
		int i = 0;

		// Walks at most the first three tricks and takes the first one won by a seat other than
		// the declarer. Examples: winners [D,1] give 2, and [D,D,D] give 3 through the i==2
		// branch. With only one trick played and won by D, the loop ends and 0 is cached.
		while(i<3 && order.length>=1+i)
		{
			if (order[i]>=0 && order[i]!=declarerSeat)
			{
				partnerIndex=1+i;
				return partnerIndex;
			}
			else if (i==2)
			{
				partnerIndex = 3;
				return partnerIndex;
			}

			i++;
		}
		partnerIndex = 0;
		return partnerIndex;
	}

	public int gameCardKind()
	{
		int kind = leadKind();

		// -2 while undecided, -1 for non-solo kinds; otherwise the seat from soloSeat().
		if (kind==-1)
			return -2;

		if (!Calc.isSolo(kind))
			return -1;

		return soloSeat();
	}

	/**
	 * Sitz des einzigen Re-Spielers, -1 bei zwei Re-Spielern, sonst -2.
	 */

	public int soloSeat()
	{
		// -3 marks not computed because -1 and -2 are results.
		if (soloState!=-3)
			return soloState;

		int[] seatStates = seatOutcomes();
		int[] counterList = new int[3];

		counterList[cardKindNone] = 0;
		counterList[cardKindRe] = 0;
		counterList[cardKindKontra] = 0;

		for(int i=0; i<4; i++)
			counterList[seatStates[i]]++;

		// Exactly one Re and three Kontra gives that Re seat; two Re seats give -1; any other mix,
		// for example with unknown seats, gives -2.
		if (counterList[cardKindRe]==1 && counterList[cardKindKontra]==3)
		{
			for(int i=0; i<4; i++)
				if (seatStates[i]==cardKindRe)
					soloState = i;
		}
		else if (counterList[cardKindRe]==2)
			soloState = -1;
		else
			soloState = -2;
		return soloState;
	}

	public int[] announcementLevels()
	{
		if (cardValues!=null)
			return cardValues;

		cardValues = new int[4];
		for(int i=0; i<4; i++)
		{
			int value = game.levelOf(i);
			// A level of -1 from the game is stored as 0, so later maxima start from 0.
			if (value==-1)
				cardValues[i] = 0;
			else
				cardValues[i] = value;
		}
		return cardValues;
	}

	public int highestLevelFor(boolean isPlayer, CardStack[] hands)
	{
		return highestLevel(isPlayer,seatStatesFor(hands));
	}

	/**
	 * Höchster Wert aus announcementLevels() unter den Sitzen der Partei.
	 */

	public int highestLevel(boolean isPlayerCS, int[] seatStates)
	{
		int[] vals = announcementLevels();
		int result=0;

		// Takes the maximum over the chosen party's seats; for example, Re levels 1 and 3 give 3,
		// and a party with no seats gives 0.
		for(int i=0; i<4; i++)
		{
			if (isPlayerCS && seatStates[i]==cardKindRe)
			{
				if (vals[i]>result)
					result = vals[i];
			}
			else if (!isPlayerCS && seatStates[i]==cardKindKontra)
			{
				if (vals[i]>result)
					result = vals[i];
			}
		}
		return result;
	}

	/**
	 * Nächste zulässige Stufe für den Sitz, -1 wenn keine.
	 */

	public int seatState(int seat, int[] seatStates)
	{
		// The per-seat cache is consulted before the seatStates argument is looked at.
		if (this.seatStates!=null && this.seatStates[seat]!=Integer.MIN_VALUE)
			return this.seatStates[seat];

		// A seat of unknown party has no next level; this answer is not cached.
		if (seatStates[seat]==0)
			return -1;

		if (this.seatStates==null)
			this.seatStates = new int[] {Integer.MIN_VALUE,
						Integer.MIN_VALUE,Integer.MIN_VALUE,Integer.MIN_VALUE};

		boolean isPlayerCS = seatStates[seat]==cardKindRe;
		int restScoreExists = highestLevel(isPlayerCS,seatStates);

		// Level 6 is the top level, so no further level is possible.
		if (restScoreExists==6)
		{
			this.seatStates[seat] = -1;
			return this.seatStates[seat];
		}

		// Next candidate level: no level yet gives 1 for Re or 2 for Kontra, 1 jumps to 3, and
		// anything else goes up by one (Kontra at 2 becomes 3, Re at 4 becomes 5).
		if (restScoreExists==0)
			restScoreExists = isPlayerCS ? 1 : 2;
		else
		{
			if (restScoreExists==1)
				restScoreExists = 3;
			else
				restScoreExists++;
		}

		// The candidate is kept only if checkSeatLevel approves it; otherwise -1 is cached.
		if (checkSeatLevel(seat,restScoreExists,seatStates)==1)
			this.seatStates[seat] = restScoreExists;
		else
			this.seatStates[seat] = -1;
		return this.seatStates[seat];
	}

	/**
	 * Liefert die Anzahl der gewonnenen Stiche des Re- oder Kontra-Spielers.
	 */

	public int countWinningTricks(boolean isPlayerCS)
	{
		int[] order = seatOrder();
		int[] seatStates = seatOutcomes();
		int counter = 0;

		// Each trick winner is mapped to a party through seatOutcomes(); winners of unknown party
		// count for neither side.
		for(int i=0; i<order.length; i++)
			if ((isPlayerCS && seatStates[order[i]]==cardKindRe)
				|| (!isPlayerCS && seatStates[order[i]]==cardKindKontra))
				counter++;

		return counter;
	}

	/**
	 * Anzahl der Stiche, die der Sitz gewann.
	 */

	public int countSeatsWith(int seat)
	{
		int[] order = seatOrder();
		int result = 0;

		for(int i=0; i<order.length; i++)
			if (order[i]==seat)
				result++;

		return result;
	}

	/**
	 * Augen von Re und Kontra mit den Händen der Spieler am Tisch.
	 */

	public int[] seatStatesOf(Tisch ta)
	{
		// Answers only for the table's own round; null otherwise.
		if (ta.getZKTisch().getRound()!=game)
			return null;

		CardStack[] thands = new CardStack[4];

		for(int i=0; i<=3; i++)
		{
			// Maps table position i to a seat; any missing seat or player sets the array to null,
			// and pointsOfSide then falls back to seatOutcomes().
			int seat = MoveValidator.seatAt(ta.getZKTisch(),i);
			if (seat<0)
			{
				thands = null;
				break;
			}

			Player player = ta.GetSpielerBySitzplatz(seat);

			if (player==null)
			{
				thands = null;
				break;
			}

			thands[i] = player.getHand();
		}

		int[] result = new int[2];

		// The second call reads the cached Kontra sum, because the first call filled both sums.
		result[0] = pointsOfSide(true,thands);
		result[1] = pointsOfSide(false,thands);

		return result;
	}

	/**
	 * Augen der Re- oder Kontrapartei.
	 */

	public int pointsForTeam(boolean isPlayerCS)
	{
		return pointsOfSide(isPlayerCS,null);
	}

	public int pointsOfSide(boolean isPlayerCS, CardStack[] hands)
	{
		// Once computed, the cached sums are returned and the hands argument is ignored.
		if (reTricks!=-1 && isPlayerCS)
			return reTricks;

		if (reTricks!=-1)
			return kontraTricks;

		int[] order = seatOrder();
		int[] seatStates = (hands==null ? seatOutcomes() : seatStatesFor(hands));
		reTricks = 0;
		kontraTricks = 0;

		for(int i=0; i<order.length; i++)
		{
			CardStack st_ThisTrick = game.trickCards(i+1);

			// Each trick's card points go to the winner's party; tricks won by a seat of unknown
			// party count for neither side, so the two sums can total less than all points.
			if (seatStates[order[i]]==cardKindRe)
				reTricks += Calc.cardPoints(st_ThisTrick);
			else if (seatStates[order[i]]==cardKindKontra)
				kontraTricks += Calc.cardPoints(st_ThisTrick);
		}

		return isPlayerCS ? reTricks : kontraTricks;
	}


	/**
	 * Stiche mit mindestens 40 Augen, die die gewählte Partei gewann.
	 */

	public int[] doppelkopfTricks(boolean isPlayerSide)
	{
		int[] blank = new int[0];

		// Runs only when soloSeat() is -1, that is, when exactly two seats are Re.
		if (soloSeat()!=-1)
			return blank;

		int tricks = game.countTricks(true);
		int[] seatStates = seatOutcomes();
		int[] order = seatOrder();

		for(int i=0; i<tricks; i++)
		{
			// A trick worth 42 points qualifies; its 0-based index is appended.
			if (Calc.cardPoints(game.trickCards(i+1))>=40
				&& ((isPlayerSide && seatStates[order[i]]==cardKindRe)
				|| (!isPlayerSide && seatStates[order[i]]==cardKindKontra)))
				blank = IntArrays.append(blank,i);
		}
		return blank;
	}

	/**
	 * Stiche der gewählten Partei, in denen eine Karte mit Rang 12 und Farbe 3
	 * der Gegenpartei lag.
	 */

	public int[] foxTricks(boolean isPlayerSide)
	{
		int[] blank = new int[0];

		// Like doppelkopfTricks, this runs only in a game with two Re seats.
		if (soloSeat()!=-1)
			return blank;

		int tricks = game.countTricks(true);
		int[] order = seatOrder();
		int[] seatStates = seatOutcomes();

		for(int i=0; i<tricks; i++)
		{
			CardStack trick = game.trickCards(i+1);

			for(int j=0; j<trick.size(); j++)
			{
				Card card = trick.get(j);

				// Counted when winner and card owner are both known and in different parties; the
				// index is appended once per matching card, so one trick can appear twice.
				if (card.getRank()==12 && card.getSuit()==3)
				{
					int cardOwnerSide = seatStates[game.seatOfCardInTrick(j,i+1)];
					int winnerSide = seatStates[order[i]];

					if (winnerSide!=0 && cardOwnerSide!=0 && winnerSide!=cardOwnerSide
						&& ((isPlayerSide && winnerSide==cardKindRe)
						|| (!isPlayerSide && winnerSide==cardKindKontra)))
						blank = IntArrays.append(blank,i);
				}
			}
		}
		return blank;
	}

	/**
	 * Partei, die den letzten Stich mit der Karte (9,0) gewann, sonst 0.
	 */

	public int karlchenParty()
	{
		if (soloSeat()!=-1)
			return 0;

		// Requires two Re seats and all cards played.
		if (stage()!=3)
			return 0;

		int tricks = game.countTricks(true);
		int[] order = seatOrder();
		int[] seatStates = seatOutcomes();
		// Looks at the card the winner of the last trick played in that trick.
		Card card = game.cardAt(order[tricks-1],tricks);

		if (card.getRank()==9 && card.getSuit()==0)
		{
			if (seatStates[order[tricks-1]]==cardKindRe)
				return 1;

			if (seatStates[order[tricks-1]]==cardKindKontra)
				return 2;
		}
		return 0;
	}

	public int trumpCheck(boolean rePlayer)
	{
		// Card stack of the chosen party as given by the game; null gives -1.
		CardStack cards = null;

		if (rePlayer)
			cards = game.reCards();
		else
			cards = game.kontraCards();

		if (cards==null)
			return -1;

		// Calc.tricksToWin returning -1 gives -2; otherwise 12 - size cards played must reach the
		// need, for example 8 cards left with a need of 3 gives 4 >= 3, so 1.
		int needed = Calc.tricksToWin(partnerSeat());

		if (needed==-1)
			return -2;

		if (12-cards.size()>=needed)
			return 1;

		return -3;
	}

	public int seatLevelWith(int seat, CardStack[] stacks, int level)
	{
		return checkSeatLevel(seat,level,seatStatesFor(stacks));
	}

	/**
	 * Prüft, ob der Sitz die Stufe erreichen darf: 1 ja, sonst ein negativer Grund.
	 */

	public int checkSeatLevel(int seat, int level, int[] seatStates)
	{
		// Return codes: 1 allowed, -1 wrong game kind, -2 unknown party, -7 level not open to the
		// party, -3 already reached, -4 no earlier level, -5 previous level not allowed, -8
		// trumpCheck failed, -6 fewer cards played than Calc.cardsNeeded asks.
		if (stage()!=jackSolo)
			return -1;

		// Return codes: 1 allowed, -1 wrong progress value, -2 unknown party, -7 level not open to
		// the party, -3 already reached, -4 no earlier level, -5 a skipped level is not allowed,
		// -8 trumpCheck failed, -6 too few cards played.
		if (seatStates[seat]==0)
			return -2;

		// Re cannot take level 2 and Kontra cannot take level 1.
		if (seatStates[seat]==cardKindRe && level==2)
			return -7;

		if (seatStates[seat]==cardKindKontra && level==1)
			return -7;

		boolean isPlayerCS = seatStates[seat]==cardKindRe;
		int ownSeatPoints = highestLevel(isPlayerCS,seatStates);
		int enemySeatPoints = highestLevel(!isPlayerCS,seatStates);

		if (ownSeatPoints>=level)
			return -3;

		if (level>=3 && ownSeatPoints==0)
			return -4;

		// Skipping levels requires each lower level to pass in turn: own 3 with level 5 checks
		// level 4, which passes the gap test because 3 >= 3. The recursion ends because the level
		// drops by one at each step.
		if (level>=4 && ownSeatPoints<(level-1))
		{
			if (checkSeatLevel(seat,level-1,seatStates)!=1)
				return -5;
		}

		if (level>=3 && trumpCheck(isPlayerCS)!=1)
			return -8;

		// The seat's cards played must reach the minimum that Calc.cardsNeeded gives for this
		// level, the opponents' highest level and the partnership trick.
		int opponentSeatPoints = Calc.cardsNeeded(level,enemySeatPoints,partnerSeat());

		if (pointsOf(seat)>=opponentSeatPoints)
			return 1;

		return -6;
	}

	public int checkSeatOrder(int seat)
	{
		// Valid only while declarations are pending (progress 0); a seat that already declared
		// gets -2.
		if (stage()!=normalGame)
			return -1;

		if (game.declarationOf(seat)>=0)
			return -2;

		if (seat==firstSeat)
			return 1;

		// Any other seat may declare only after the seat before it has declared; for example, seat
		// 2 must wait for the seat that Calc.positionBefore(2) returns.
		int partnerSeat = Calc.positionBefore(seat);

		if (game.declarationOf(partnerSeat)>=0)
			return 1;

		return -3;
	}

	/**
	 * Spielverlauf als Textzeilen.
	 */

	public java.util.ArrayList logLines()
	{
		java.util.ArrayList logbook = new java.util.ArrayList();
		String row = "";
		logbook.add("--------------- SPIELVERLAUF ---------------");

		// Lists each active special rule on one line.
		if (game.hasSpecialRules())
		{
			row = "Sonderregeln : ";

			if (game.isWithoutNines())
				row+="Ohne Neunen ";

			if (game.canThrow())
				row+="Schmeissen ";

			if (game.secondDulleWins())
				row+="Zweite Dulle sticht ";

			logbook.add(row);
		}

		int gameKind2 = leadKind();

		// With reservations still open, only the header and the game's result text are returned.
		if (gameKind2==-1)
		{
			logbook.add("Vorbehalte sind noch nicht geklärt");
			logbook.add(game.describeResult(false));
			return logbook;
		}

		if (gameKind2==normalGame)
			logbook.add("Normalspiel");
		else if (gameKind2==silentWeddingGame)
		{
			int kindOfGame = weddingSeat();

			logbook.add("Spieler "+String.valueOf(kindOfGame)
			+Calc.gameSuffix(gameKind2-9));
		}
		else
		{
			// For other named games the seat from soloSeat() is printed, which can be -1 or -2.
			int kindOfGame = soloSeat();

			logbook.add("Spieler "+String.valueOf(kindOfGame)
				+ Calc.gameSuffix(gameKind2-9));
		}

		if (gameKind2!=normalGame)
			logbook.add(game.describeResult(false));

		int[] results = seatOutcomes();
		String[] strings = new String[4];

		for(int i=0; i<4; i++)
		{
			if (results[i]==cardKindRe)
				strings[i] = "Re";
			else if (results[i]==cardKindKontra)
				strings[i] = "Kontra";
			else
				strings[i] = "Unbekannt";
		}

		appendRow(strings,logbook);

		String[] buffer = null;
		int cardPosition = -1;
		int rowSeat = -1;
		boolean rowAppended = false;

		// Move kinds: 1 starts a trick row from the leading seat, 4 adds a card, 2 appends 'Z',
		// and 3 appends a bid name with its card count, marked 'X' first when made out of turn;
		// Calc.slotIndex turns the leading seat and the offset into a column.
		for(int i=0; i<game.moveCount(); i++)
		{
			GameState.Move move = game.moveAt(i);

			if (move.kind==2)
			{
				int position = Calc.slotIndex(cardPosition,rowSeat);
				row = buffer[position];
				buffer[position] = row + 'Z';
			}
			else if (move.kind==3)
			{
				int position = Calc.slotIndex(cardPosition,rowSeat);
				int gameKind = move.bid().kind();
				int points = move.bid().cardsPlayed();

				if (move.bid().outOfTurn())
				{
					row = buffer[position];
					buffer[position] = row + 'X';
				}

				row = buffer[position];
				buffer[position] = (row+GameState.kindName(gameKind)+'('+points+')');
			}
			else if (move.kind==1)
			{
				// Neuer Stich: neue Zeile beginnen.
				rowAppended = false;

				buffer = new String[4];
				for(int h=0; h<4; h++)
					buffer[h] = "";

				cardPosition = move.seat();
				rowSeat = 0;
			}
			else if (move.kind==4)
			{
				Card card = move.card();
				int position = Calc.slotIndex(cardPosition,rowSeat);
				row = buffer[position];
				buffer[position] = (row+card.getShortName());

				// Ausgespielte Karte markieren.
				if (rowSeat==0)
					buffer[position] = (buffer[position] + '*');

				// The fourth card prints the row; rowAppended keeps the final flush from printing
				// it again.
				if (rowSeat==3)
				{
					rowAppended = true;
					appendRow(buffer,logbook);
				}
				rowSeat++;
			}
		}

		// Prints an unfinished last trick; appendRow ignores a null buffer when no trick was
		// started.
		if (!rowAppended)
			appendRow(buffer,logbook);

		if (stage()!=queenSolo)
			return logbook;

		// A final line is added only at progress 3; RoundTracker's winner 1 means Re and 0 means
		// Kontra, and the Kontra award is printed negated.
		RoundTracker tracker = new RoundTracker(game);

		if (tracker.winner()==1)
			logbook.add("Re gewinnt mit "+String.valueOf(tracker.pointsOfRe())
				+" Augen und erhält "+String.valueOf(tracker.pointsAwarded())+" Punkte");
		else if (tracker.winner()==0)
			logbook.add("Kontra gewinnt mit "+String.valueOf(tracker.pointsOfKontra())
				+" Augen und erhält "+String.valueOf(-tracker.pointsAwarded())+" Punkte");

		return logbook;
	}

	/**
	 * Füllt die vier Spalten auf 12 Zeichen auf und fügt sie als eine Zeile an.
	 */

	private void appendRow(String[] buffer, java.util.ArrayList logbook)
	{
		if (buffer==null)
			return;

		String row;

		for (int i=0; i<4; i++)
		{
			// Pads each column to 12 characters; longer entries are kept whole, which shifts the
			// later columns.
			if (buffer[i].length()<12)
			{
				row = buffer[i];
				for (int j=row.length(); j<12; j++)
				{
					row = buffer[i];
					buffer[i] = (row+' ');
				}
			}
		}

		row = buffer[0] + buffer[1] + buffer[2] + buffer[3];
		logbook.add(row);
	}

	public void printLog()
	{
		java.util.ArrayList logbook = logLines();

		for(int i=0; i<logbook.size(); i++)
			System.out.println((String)logbook.get(i));
	}

	public static String gameName(int kind)
	{
		if (kind==normalGame)
			return "Normalspiel";

		if (kind==weddingGame)
			return "Hochzeit";

		if (kind==silentWeddingGame)
			return "Stille Hochzeit";

		if (kind==jackSolo)
			return "Bubensolo";

		if (kind==queenSolo)
			return "Damensolo";

		if (kind==aceSolo)
			return "Assesolo";

		if (kind==clubSolo)
			return "Farbsolo Kreuz";

		if (kind==spadeSolo)
			return "Farbsolo Pik";

		if (kind==heartSolo)
			return "Farbsolo Herz";

		if (kind==diamondSolo)
			return "Farbsolo Karo";

		return "?";
	}

	public static int rankForGame(int kind)
	{
		// Uses the same mapping as category(): 10 becomes 1, 0 stays 0, and other kinds are
		// shifted down by 9.
		if (kind==silentWeddingGame)
			return 1;

		if (kind==normalGame)
			return 0;

		return kind - 9;
	}

	public static int cardValueFor(Card card, int kind)
	{
		// Trump cards for the given kind are given 4; all other cards are given their suit number.
		if (Calc.isTrump(card,kind))
			return 4;

		return card.getSuit();
	}
}
