package prip.game.cards;

/**
 * One playing card, a value: suit 0 Kreuz, 1 Pik, 2 Herz, 3 Karo; rank 0..12 with 12 the ace
 * (the Doko deck holds ranks 7..12: 9, 10, Bube, Dame, Koenig, Ass).
 */
public class Card
{
  private static final String[] SUIT_NAMES = {"Kreuz", "Pik", "Herz", "Karo"};
  private static final String[] SUIT_SHORT = {"Kr", "Pi", "He", "Ka"};
  private static final String[] RANK_NAMES =
    {"2", "3", "4", "5", "6", "7", "8", "9", "10", "Bube", "Dame", "Koenig", "Ass"};
  private static final String[] RANK_SHORT =
    {"2", "3", "4", "5", "6", "7", "8", "9", "10", "B", "D", "K", "A"};

  private final int suit;
  private final int rank;

  public Card(int suit, int rank)
  {
    this.suit = suit;
    this.rank = rank;
  }

  public int getSuit()
  {
    return suit;
  }

  public int getColor()
  {
    return suit;
  }

  public int getRank()
  {
    return rank;
  }

  public int getValue()
  {
    return rank;
  }

  /** Same suit and rank. */
  public boolean matches(Card other)
  {
    return other != null && other.suit == suit && other.rank == rank;
  }

  /** The long name, e.g. "Kreuz Dame". */
  public String getName()
  {
    return SUIT_NAMES[suit] + " " + RANK_NAMES[rank];
  }

  /** The short name, e.g. "KrD". */
  public String getShortName()
  {
    return SUIT_SHORT[suit] + RANK_SHORT[rank];
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Card && matches((Card) o);
  }

  @Override
  public int hashCode()
  {
    return suit * 13 + rank;
  }

  @Override
  public String toString()
  {
    return getName();
  }
}
