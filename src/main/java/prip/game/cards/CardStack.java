/*
 * Holds an ordered collection of Card objects in a raw ArrayList whose last element is the top.
 * Cards are compared in three ways: by suit and rank (countOf, removeCards, findCard), by the
 * list's equals-based lookup (contains(Card), remove, addAllDistinct), or by reference
 * (countIdentical, intersectIdentical, indexOf). Static factories build decks, and shuffle and
 * shuffleWithSeed reorder a stack by repeatedly drawing a random remaining card. toCodeString and
 * fromCode convert a stack to and from two characters per card. Filters return new stacks that
 * share Card instances with this one, while copy creates new Card objects.
 */
package prip.game.cards;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class CardStack implements Cloneable
{
  /**
   * getCards hands out this very list, so changes made through it change the stack. That lasts
   * until clear or a shuffle replaces the list with a new one.
   */
  private ArrayList cards = new ArrayList();
  /**
   * Seeded generator for shuffleWithSeed. It stays null until setSeed or seedRandom is called, and
   * clone resets it to null.
   */
  public Random random = null;

  public CardStack()
  {
  }

  public CardStack(Card c)
  {
    add(c);
  }

  /**
   * The list is cloned, so the copy's order and membership change independently, but the Card
   * objects inside are shared. The copy starts without a seeded generator.
   */
  @Override
  public CardStack clone()
  {
    CardStack copy = null;
    try
    {
      copy = (CardStack)super.clone();
      copy.cards = (ArrayList)cards.clone();
      copy.random = null;
    }
    catch (CloneNotSupportedException e)
    {
      throw new InternalError();
    }
    return copy;
  }

  public void add(Card c)
  {
    cards.add(c);
  }

  public void insert(Card c, int index)
  {
    cards.add(index, c);
  }

  public void addAll(CardStack stack)
  {
    // The size is read once, so addAll(this) appends each original card once, doubling the stack
    // rather than looping on the growing list.
    int size = stack.size();
    for (int i = 0; i < size; i++)
    {
      cards.add(stack.get(i));
    }
  }

  /**
   * Checks against the growing list, so a card that appears twice in stack is added only once.
   */
  public void addAllDistinct(CardStack stack)
  {
    int size = stack.size();
    for (int i = 0; i < size; i++)
    {
      Card c = stack.get(i);
      if (!cards.contains(c))
        cards.add(c);
    }
  }

  public boolean remove(Card c)
  {
    return cards.remove(c);
  }

  /**
   * For each card in stack, removes one card of the same suit and rank, not necessarily the same
   * instance. The self case is handled first, because reading this by index while removing from it
   * would run past the shrinking list.
   */
  public void removeMatching(CardStack stack)
  {
    if (stack == this)
    {
      clear();
      return;
    }
    int size = stack.size();
    for (int i = 0; i < size; i++)
    {
      Card c = stack.get(i);
      removeCards(c.getSuit(), c.getRank(), false);
    }
  }

  public CardStack removeAll(CardStack stack)
  {
    int size = stack.size();
    for (int i = 0; i < size; i++)
    {
      remove(stack.get(i));
    }
    return this;
  }

  public CardStack without(CardStack stack)
  {
    CardStack col = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (!stack.contains(c))
        col.add(c);
    }
    return col;
  }

  /**
   * With matchIdentical false, only the first card of that suit and rank is removed and 1 is
   * returned. With true, all such cards are removed and their number is returned. Returns 0 when
   * nothing matches.
   */
  public int removeCards(int suit, int rank, boolean matchIdentical)
  {
    int removed = 0;
    for (int i = 0; i < cards.size(); i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
      {
        remove(c);

        if (!matchIdentical)
          return 1;

        i--;
        removed++;
      }
    }
    return removed;
  }

  public void clear()
  {
    // Replaces the list rather than emptying it, so a list obtained earlier from getCards keeps
    // its cards.
    cards = new ArrayList();
  }

  public boolean removeTop()
  {
    int size = cards.size();
    if (size == 0)
      return false;
    cards.remove(size - 1);
    return true;
  }

  public int size()
  {
    return cards.size();
  }

  public int[] countSuits()
  {
    // Suits index an array of 4 and ranks one of 13. A value outside 0..3 or 0..12 throws
    // ArrayIndexOutOfBoundsException.
    int[] count = new int[4];
    Iterator iter = cards.iterator();
    while(iter.hasNext())
    {
      count[((Card)iter.next()).getSuit()]++;
    }
    return count;
  }

  public int[] countRanks()
  {
    int[] count = new int[13];
    Iterator iter = cards.iterator();
    while(iter.hasNext())
    {
      count[((Card)iter.next()).getRank()]++;
    }
    return count;
  }

  public int countSuit(int suit)
  {
    int count = 0;
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      if (((Card)cards.get(i)).getSuit() == suit)
        ++count;
    }
    return count;
  }

  public int countRank(int rank)
  {
    int count = 0;
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      if (((Card)cards.get(i)).getRank() == rank)
        ++count;
    }
    return count;
  }

  /**
   * 4 suits × ranks 5..12 = 32 cards.
   */
  public static CardStack createDeckFrom5()
  {
    CardStack col = new CardStack();
    for (int i = 0; i < 4; i++)
      for (int j = 5; j < 13; j++)
        col.add(new Card(i, j));
    return col;
  }

  public static CardStack createFullDeck()
  {
    CardStack col = new CardStack();
    for (int i = 0; i < 4; i++)
      for (int j = 0; j < 13; j++)
        col.add(new Card(i, j));
    return col;
  }

  /**
   * Ranks 8..12 twice per suit gives 4 × 5 × 2 = 40 cards. The two cards of a pair are separate
   * instances, so reference-based methods such as countIdentical tell them apart.
   */
  public static CardStack createDoubleHighDeck()
  {
    CardStack col = new CardStack();
    for (int i = 0; i < 4; i++)
    {
      for (int j = 8; j < 13; j++)
      {
        Card c1 = new Card(i, j);
        Card c2 = new Card(i, j);
        col.add(c1);
        col.add(c2);
      }
    }
    return col;
  }

  /**
   * Ranks 7..12 twice per suit gives 4 × 6 × 2 = 48 cards, again as separate instances.
   */
  public static CardStack createDoubleDeckFrom7()
  {
    CardStack col = new CardStack();
    for (int i = 0; i < 4; i++)
    {
      for (int j = 7; j < 13; j++)
      {
        Card c1 = new Card(i, j);
        Card c2 = new Card(i, j);
        col.add(c1);
        col.add(c2);
      }
    }
    return col;
  }

  /**
   * Each step removes a uniformly chosen remaining card and appends it. Because nextDouble is
   * below 1, the floor always lies in 0..size-1. A fresh SecureRandom on each call means the
   * result cannot be replayed.
   */
  public void shuffle()
  {
    ArrayList shuffled = new ArrayList();
    SecureRandom random = new SecureRandom();
    while (cards.size() > 0)
    {
      double pos = Math.floor(random.nextDouble() * cards.size());
      shuffled.add(cards.remove((int)pos));
    }
    cards = shuffled;
  }

  public void setSeed(long seed)
  {
    random = new Random();
    random.setSeed(seed);
  }

  /**
   * Picks a random seed, installs it and returns it, so the caller can repeat the shuffle
   * elsewhere through setSeed.
   */
  public long seedRandom()
  {
    long seed = new Random().nextLong();
    setSeed(seed);
    return seed;
  }

  /**
   * Uses the same drawing scheme as shuffle. It returns false and leaves the order unchanged when
   * no seed is set. Consecutive calls continue one random sequence rather than repeating each
   * other.
   */
  public boolean shuffleWithSeed()
  {
    if (random == null)
      return false;

    ArrayList shuffled = new ArrayList();
    while (cards.size() > 0)
    {
      double pos = Math.floor(random.nextDouble() * cards.size());
      shuffled.add(cards.remove((int)pos));
    }
    cards = shuffled;

    return true;
  }

  public Card get(int i)
  {
    return (Card)cards.get(i);
  }

  public CardStack filterBySuit(int suit)
  {
    CardStack stack = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit)
        stack.add(c);
    }
    return stack;
  }

  public Card findSuit(int suit)
  {
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit)
        return c;
    }
    return null;
  }

  public CardStack filterByRank(int rank)
  {
    CardStack stack = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getRank() == rank)
        stack.add(c);
    }
    return stack;
  }

  public Card findRank(int rank)
  {
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getRank() == rank)
        return c;
    }
    return null;
  }

  public boolean contains(int suit, int rank)
  {
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
        return true;
    }
    return false;
  }

  /**
   * Uses the list's equals-based lookup, unlike the overload above, which matches on suit and
   * rank.
   */
  public boolean contains(Card card)
  {
    return cards.contains(card);
  }

  public int countOf(int suit, int rank)
  {
    int count = 0;
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
        ++count;
    }
    return count;
  }

  public int countOfCard(Card card)
  {
    return countOf(card.getSuit(), card.getRank());
  }

  public int countIdentical(Card card)
  {
    int count = 0;
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (card == c)
        ++count;
    }
    return count;
  }

  /**
   * Suits are collected from 0 to 3, keeping the existing order within each suit. Cards with other
   * suit values are not collected and drop out.
   */
  public void sortBySuit()
  {
    CardStack newstack = new CardStack();
    for (int i = 0; i <= 3; i++)
    {
      int size = cards.size();
      for (int j = 0; j < size; j++)
      {
        Card c = (Card)cards.get(j);
        if (c.getSuit() == i)
          newstack.add(c);
      }
    }
    clear();
    addAll(newstack);
  }

  /**
   * Result order is rank 12, then 8, then 11, 10, 9, then 7 down to 0. Index 7 is skipped because
   * rank 8 was already collected at index 11.
   */
  public void sortByRank()
  {
    CardStack newstack = new CardStack();
    for (int i = 12; i >= -1; i--)
    {
      // i = -1 collects rank 0, which is why the loop runs one step past zero. Ranks outside 0..12
      // are never collected and drop out.
      int value = 0;
      if (i == 11)
        value = 8;
      else if (i == 12)
        value = i;
      else if (i == 7)
        continue;
      else
        value = i + 1;
      int size = cards.size();
      for (int j = 0; j < size; j++)
      {
        Card c = (Card)cards.get(j);
        if (c.getRank() == value)
          newstack.add(c);
      }
    }
    clear();
    addAll(newstack);
  }

  /**
   * Groups cards by suit and rank in order of first appearance, pairing a new Card from copy with
   * its count. For example, codes 0C 1A 0C give (0,12) with 2, then (1,10) with 1. This stack is
   * not changed.
   */
  public ArrayList toCountedCards()
  {
    ArrayList list = new ArrayList();
    CardStack remaining = this.copy();
    while (remaining.size() > 0)
    {
      Card c = remaining.get(0);
      int all = remaining.countOf(c.getSuit(), c.getRank());
      list.add(new CountedCard(c, all));
      remaining.removeCards(c.getSuit(), c.getRank(), true);
    }
    return list;
  }

  public CardStack removeRank(int rank)
  {
    CardStack stack = new CardStack();
    for (int j = 0; j < cards.size(); j++)
    {
      Card c = (Card)cards.get(j);
      if (c.getRank() == rank)
      {
        stack.add(c);
        remove(c);
        j--;
      }
    }
    return stack;
  }

  public CardStack removeSuit(int suit)
  {
    CardStack stack = new CardStack();
    for (int j = 0; j < cards.size(); j++)
    {
      Card c = (Card)cards.get(j);
      if (c.getSuit() == suit)
      {
        stack.add(c);
        remove(c);
        j--;
      }
    }
    return stack;
  }

  /**
   * Empties this of suits 0 to 3, one stack per suit index. Cards with any other suit value stay
   * behind.
   */
  public CardStack[] splitBySuit()
  {
    CardStack stacks[] = new CardStack[4];
    for (int i = 0; i <= 3; i++)
    {
      stacks[i] = removeSuit(i);
    }
    return stacks;
  }

  /**
   * Each entry becomes a new Card with the same suit and rank. No instance is shared, so reference
   * checks against the original fail.
   */
  public CardStack copy()
  {
    CardStack newstack = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      newstack.add(new Card(c.getSuit(), c.getRank()));
    }
    return newstack;
  }

  public CardStack copyShallow()
  {
    CardStack newstack = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      newstack.add(c);
    }
    return newstack;
  }

  /**
   * Unlike limitTo, which clamps to the size, this throws IndexOutOfBoundsException when asked for
   * more cards than the stack holds.
   */
  public CardStack firstCards(int numCards)
  {
    CardStack stack = new CardStack();
    for (int i = 0; i < numCards; i++)
    {
      stack.add((Card)(cards.get(i)));
    }
    return stack;
  }

  /**
   * For each card of stack, scans a private copy of this. When matches accepts a card, the result
   * takes stack's instance, and one card of that suit and rank leaves the copy so it cannot match
   * again. Setting j past the size ends the inner scan.
   */
  public CardStack intersection(CardStack stack)
  {
    CardStack newstack = new CardStack();
    CardStack temp = copy();
    for (int i = 0; i < stack.size(); i++)
    {
      Card c1 = stack.get(i);
      for (int j = 0; j < temp.size(); j++)
      {
        Card c2 = temp.get(j);
        if (c1.matches(c2))
        {
          newstack.add(c1);
          temp.removeCards(c1.getSuit(), c1.getRank(), false);
          j = temp.size() + 1;
        }
      }
    }
    return newstack;
  }
  
  public CardStack intersectIdentical(CardStack stack)
  {
    CardStack newstack = new CardStack();
    for (int i = 0; i < stack.size(); i++)
    {
      Card c1 = stack.get(i);
      for (int j = 0; j < this.size(); j++)
      {
        if (c1 == this.get(j))
          newstack.add(c1);
      }
    }
    return newstack;
  }

  public boolean sameCardsAs(CardStack stack)
  {
    if (size() != stack.size())
      return false;
    CardStack temp = intersection(stack);
    if (temp.size() == size())
      return true;
    return false;
  }

  public boolean sameInstancesAs(CardStack stack)
  {
    if (size() != stack.size())
      return false;
    CardStack temp = intersectIdentical(stack);
    if (temp.size() == size())
      return true;
    return false;
  }

  public ArrayList getCards()
  {
    return cards;
  }

  public Card findCard(int suit, int rank)
  {
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
        return c;
    }
    return null;
  }

  /**
   * nth counts from 1. A value of 0, a negative value, or more than the number of matches returns
   * null.
   */
  public Card findNthCard(int suit, int rank, int nth)
  {
    int count = 0;
    for (int i = 0; i < cards.size(); i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
      {
        count++;
        if (count == nth)
          return c;
      }
    }
    return null;
  }

  public CardStack filterBySuitAndRank(int suit, int rank)
  {
    CardStack stack = new CardStack();
    int size = cards.size();
    for (int i = 0; i < size; i++)
    {
      Card c = (Card)cards.get(i);
      if (c.getSuit() == suit && c.getRank() == rank)
        stack.add(c);
    }
    return stack;
  }

  public int indexOf(Card c)
  {
    for (int i = 0; i < cards.size(); i++)
    {
      if (cards.get(i) == c)
        return i;
    }
    return -1;
  }

  public CardStack limitTo(int active)
  {
    CardStack stack = new CardStack();
    int count = Math.min(active, this.size());
    for (int i = 0; i < count; i++)
    {
      stack.add(this.get(i));
    }
    return stack;
  }

  // two characters per card: suit digit, then rank digit or A/B/C for 10..12
  public String toCodeString()
  {
    String code = "";
    for (int i = 0; i < cards.size(); i++)
    {
      Card c = get(i);
      // For example, suit 2 rank 11 gives "2B", and suit 0 rank 5 gives "05".
      code += c.getSuit();
      if (c.getRank() == 10)
        code += "A";
      else if (c.getRank() == 11)
        code += "B";
      else if (c.getRank() == 12)
        code += "C";
      else
        code += c.getRank();
    }
    return code;
  }

  public String describe(boolean name)
  {
    String text = "";
    for (int i = 0; i < cards.size(); i++)
    {
      Card c = (Card)cards.get(i);
      if (i != 0)
        text += " ";
      if (name)
        text += c.getName();
      else
        text += c.getShortName();
    }
    return text;
  }

  public String[] cardNames()
  {
    String[] names = new String[size()];
    for (int i = 0; i < names.length; i++)
    {
      Card c = (Card)cards.get(i);
      names[i] = c.getName();
    }
    return names;
  }
  
  /**
   * Reverses toCodeString, so "2B05" gives suit 2 rank 11 followed by suit 0 rank 5, and an empty
   * string gives an empty stack. An odd length throws StringIndexOutOfBoundsException, and a
   * non-digit other than A to C throws NumberFormatException.
   */
  public static CardStack fromCode(String code)
  {
    CardStack stack = new CardStack();
    for (int i = 0; i < code.length(); i += 2)
    {
      int suit = Integer.parseInt(code.substring(i, i + 1));
      String rankS = code.substring(i + 1, i + 2);
      int rank = 0;
      if (rankS.equals("A"))
        rank = 10;
      else if (rankS.equals("B"))
        rank = 11;
      else if (rankS.equals("C"))
        rank = 12;
      else
        rank = Integer.parseInt(rankS);
      stack.add(new Card(suit, rank));
    }
    return stack;
  }

  /**
   * The class is non-static, so each instance is tied to the CardStack that created it.
   */
  public class CountedCard
  {
    public Card card;
    public int count;

    public CountedCard(Card c, int count)
    {
      this.card = c;
      this.count = count;
    }
  }
}
