package prip.od.doko.round;

import prip.game.cards.CardStack;
import prip.game.cards.Card;

/**
 * Liste der Stiche einer Runde mit einfachen Auswertungen.
 */

public class TrickList
{
	private java.util.ArrayList entries;

	public TrickList()
	{
		entries = new java.util.ArrayList();
	}

	/**
	 * Loads tricks through a fresh RoundAnalysis. Only leadKind() is used, so no TrickList is
	 * built back from it.
	 */
	public TrickList(GameState round)
	{
		entries = new java.util.ArrayList();
		loadEntries(round);
	}

	public void addEntry(TrickEntry event)
	{
		entries.add(event);
	}

	/**
	 * Übernimmt die Stiche der Runde, sofern die Spielart feststeht.
	 */

	public void loadEntries(GameState round)
	{
		RoundAnalysis an = new RoundAnalysis(round);

		int gameKind = an.leadKind();

		// Nothing is loaded while the lead kind is undecided (negative).
		if (gameKind<0)
			return;

		int numberOfTricks = round.countTricks(false);
		TrickEntry event;

		for(int i=0; i<numberOfTricks; i++)
		{
			// Trick numbers in GameState start at 1.
			int position = round.trickSeat(i+1);
			event = new TrickEntry(gameKind,position,round.ruleFlags());

			event.setCards(round.trickCards(i+1));
			entries.add(event);
		}
	}

	/**
	 * Anzahl der Stiche je Sitz.
	 */

	public int[] countBySeat()
	{
		int[] result = new int[4];

		for(java.util.Iterator iter = entries.iterator();iter.hasNext();)
		{
			TrickEntry event = (TrickEntry)iter.next();

			int seat = event.winner();

			if (seat>=0)
				result[seat]++;
		}
		return result;
	}

	/**
	 * Punkte je Sitz.
	 */

	public int[] pointsByPlayer(boolean doubleCount)
	{
		int[] result = new int[4];

		for(java.util.Iterator iter = entries.iterator();iter.hasNext();)
		{
			TrickEntry event = (TrickEntry)iter.next();

			int rank = event.cardCount();

			// Rank 0 entries never count; ranks 1 to 3 count only with doubleCount.
			if ((rank<4 && !doubleCount) || rank==0)
				continue;

			// The seat must be 0..3 here, since negatives are not skipped as in countBySeat.
			result[event.winner()]+=event.points();
		}

		return result;
	}

	public int[] countByLeadClass()
	{
		int[] result = new int[5];

		for(int i=0; i<entries.size(); i++)
		{
			TrickEntry event = (TrickEntry)entries.get(i);
			int gameIndex = event.leadClass();

			if (gameIndex<0)
				continue;

			result[gameIndex]++;
		}

		return result;
	}

	public int[] countCardKinds()
	{
		int[] counts = new int[5];

		for(java.util.Iterator iter = entries.iterator();iter.hasNext();)
		{
			TrickEntry e = (TrickEntry)iter.next();

			for (int i=0; i<4; i++)
			{
				int kind = e.classAt(i);

				// A negative kind means the trick has no more cards; counting goes on with the next entry.
				if (kind<0)
					break;

				counts[kind]++;
			}
		}
		return counts;
	}

	public int totalPoints()
	{
		int sum=0;

		for(java.util.Iterator iter = entries.iterator();iter.hasNext();)
		{
			TrickEntry e = (TrickEntry)iter.next();
			sum+=e.points();
		}
		return sum;
	}

	public int entryCount()
	{
		return entries.size();
	}

	/**
	 * Sucht die Karte in den Stichen; liefert bis zu zwei Fundstellen
	 * zu je drei Werten, sonst -1.
	 */

	public int[] findCard(Card card)
	{
		// Each hit fills seat, position in the trick, then entry index. For example, a second hit
		// in entry 4 at position 2 by seat 1 fills slots 3..5 with 1, 2, 4. Unused slots stay -1.
		int[] result = new int[6];
		for(int i=0; i<6; i++)
			result[i] = -1;

		int position = 0;
		int i = 0;

		for(java.util.Iterator iter = entries.iterator();iter.hasNext();)
		{
			TrickEntry e = (TrickEntry)iter.next();

			CardStack stack = e.cards();

			for(int j=0; j<stack.size(); j++)
			{
				if (stack.get(j).matches(card))
				{
					result[position+1] = j;
					result[position] = e.seatAt(j);
					result[position+2] = i;

					position+=3;

					// Stops after two hits.
					if (position==6)
						return result;
				}
			}

			i++;
		}

		return result;
	}

	public TrickEntry lastEntry()
	{
		int length = entries.size();

		if (length==0)
			return null;

		return (TrickEntry)entries.get(length-1);
	}

	public TrickEntry entryAt(int i)
	{
		return (TrickEntry)entries.get(i);
	}
}
