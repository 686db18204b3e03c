package prip.od.doko.scoring;

public class SeatMap
{
	private int seats, rounds, solos;
	private int[][] marks;
	
	public SeatMap(int seats, int rounds, int solos)
	{
		this.seats = seats;
		this.rounds = rounds;
		this.solos = solos;
		marks = new int[seats][solos];
		for (int x = 0; x < seats; x++)
		{
			for (int y = 0; y < solos; y++)
			{
				marks[x][y] = 0;
			}
		}
	}
	
	public int getSeats()
	{
		return seats;
	}
	
	/**
	 * solo is the seat's n-th solo; mark is a 1-based slot number, and 0 leaves the entry
	 * unmarked.
	 */
	public void setMark(int seat, int solo, int mark)
	{
		marks[seat][solo] = mark;				
	}
	
	public int phaseOneLength()
	{
		return (rounds * seats);
	}
	
	public int phaseTwoLength()
	{
		return (solos * seats);
	}
	
	public int totalLength()
	{
		return phaseOneLength() + phaseTwoLength();
	}
	
	/**
	 * Slots are 1-based: with 4 seats, slot 1 maps to seat 0 and slot 6 to seat 1.
	 */
	public int seatOf(int slot)
	{
		return (slot - 1) % seats;
	}
	
	/** creates the die array with the slots in question and the slots blocked */
	public int[] computeSlots()
	{
		// Result per slot: 0 for a marked slot, 1..phaseOneLength for the other slots in order,
		// and -1 after that.
		int[] series = new int[totalLength()];
		for (int slot = 0; slot < series.length; slot++)
		{
			series[slot] = -1;
		}
		
		for (int x = 0; x < seats; x++)
		{
			for (int y = 0; y < solos; y++)
			{
				if (marks[x][y] != 0)
				{
					series[marks[x][y] - 1] = 0;
				}
			}			
		}
		
		// Marked slots don't use up an ordinal. With 4 seats, 1 round, 1 solo and slot 2 marked
		// the result is [1, 0, 2, 3, 4, -1, -1, -1].
		int last = phaseOneLength();
		int ord = 0;
		for (int x = 0; x < series.length; x++)
		{
			ord++;
			// This test comes first, so a marked slot past the last ordinal also becomes -1.
			if (ord > last)
			{
				series[x] = -1;
			}
			else if (series[x] == 0)
			{
				ord--;
			}
			else
			{
				series[x] = ord;				
			}
		}
		return series;
	}
	
	/**
	 * Returns a 1-based slot, or -1 when every slot is numbered or marked.
	 */
	public int firstFreeSlot()
	{
		int[] series = computeSlots();
		for (int slot = 0; slot < series.length; slot++)
		{
			if (series[slot] == -1)
				return (slot + 1);
		}
		return -1;
	}
	
	public int resolveSeat(int slot, Scorecard card)
	{
		int[] series = computeSlots();
		// A marked slot takes the seat of the next slot.
		if (series[slot - 1] > 0)
			return seatOf(series[slot - 1]);
		if (series[slot - 1] == 0)
			return resolveSeat(slot + 1, card);
		
		// After the numbered slots, seats count on from the first unnumbered slot.
		int seat = (slot - firstFreeSlot()) % seats;
		// Nur in den Fällen bei 5 und 6 Spielern wenn alle Personen die auf dem Tisch sitzen 
		// einen gemeinsamen Spielstand haben und also einen gemeinsamen Partnerstatus kann die
		// nächste Person auf den Solosesel.
		boolean fiveSeatMatch = (seats == 5) && (card.getRemainingSolosUpTo(seat, slot - 1) == card.getTotalRemainingUpTo(slot - 1) );      
		// With six seats, the remaining solos of the seat three places on are added in.
		boolean sixSeatMatch = (seats == 6) && (card.getRemainingSolosUpTo(seat, slot - 1) + card.getRemainingSolosUpTo((seat + 3) % seats, slot - 1) == card.getTotalRemainingUpTo(slot - 1)); 
		if (fiveSeatMatch || sixSeatMatch)
			seat = (seat + 1) % seats;
		
		return seat;
	}
	
}
