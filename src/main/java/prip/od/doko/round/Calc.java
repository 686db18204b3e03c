package prip.od.doko.round;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import prip.base.util.IntArrays;
import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.doko.scoring.Scorecard;

/**
 * The rules of play. Game kinds: -1 undecided, 0 normal, 10 wedding, 11 jack, 12 queen, 14..17
 * club, spade, heart, diamond solo, 18 ace solo (no trump). A result's categories 1..9 (kind minus
 * 9) are read the same way, and category 10 (silent wedding) plays as the normal game. A card's
 * class is its suit 0..3, or 4 for trump. Without nines the orders stay the same. Positions are 0..3 (0 forehand, 3 dealer), trick
 * numbers 1-based, game numbers of a list 1-based.
 */
public class Calc {

    private static final int[] POINTS = {0, 0, 0, 0, 0, 0, 0, 0, 10, 2, 3, 4, 11};
    private static final String[] GAMES = {"Normalspiel", "Hochzeit", "Bubensolo", "Damensolo", "?",
        "Farbsolo Kreuz", "Farbsolo Pik", "Farbsolo Herz", "Farbsolo Karo", "Assesolo", "Stille Hochzeit"};
    /** Plain suits in alternating colours, by trump suit (♣, ♠, ♥, ♦ or none). */
    private static final String[] ALTERNATING = {"2130", "2031", "0312", "0213"};

    // the strength of cards

    private static int kind(int kind) {
        return kind >= 1 && kind <= 9 ? kind + 9 : kind;
    }

    /** The suit whose cards are trump besides the queens and jacks, -1 none. */
    private static int trumpSuit(int kind) {
        int k = kind(kind);
        return k <= 10 ? 3 : k >= 14 && k <= 17 ? k - 14 : -1;
    }

    /** In its suit: A, 10, K, Q, J, 9. */
    private static int plainOrder(int rank) {
        return rank == 8 ? 12 : rank == 12 ? 13 : rank;
    }

    /** A trump is 100 or more: ♥10, the queens, the jacks, then the trump suit. */
    private static int power(Card c, int kind) {
        int k = kind(kind), s = c.getSuit(), r = c.getRank();
        boolean full = k <= 10 || (k >= 14 && k <= 17);
        if (full && s == 2 && r == 8) return 140;
        if (r == 10 && (full || k == 12)) return 133 - s;
        if (r == 9 && (full || k == 11)) return 123 - s;
        return (s == trumpSuit(k) ? 100 : 0) + plainOrder(r);
    }

    /** The card is trump in this game kind. */
    public static boolean isTrump(Card card, int kind) {
        return power(card, kind) >= 100;
    }

    private static int classOf(Card card, int kind) {
        return isTrump(card, kind) ? 4 : card.getSuit();
    }

    // tricks

    /** The class of the lead card, -1 for an empty trick. */
    public static int leadClass(CardStack trick, int kind) {
        return trick.size() == 0 ? -1 : classOf(trick.get(0), kind);
    }

    /**
     * The index of the card that takes the trick, -1 for an empty trick. Of two equal cards the
     * first wins, of the two ♥10 the second if secondDulle.
     */
    public static int winnerIndex(CardStack trick, int kind, boolean secondDulle) {
        if (trick.size() == 0) return -1;
        int lead = classOf(trick.get(0), kind), best = 0;
        for (int i = 1; i < trick.size(); i++) {
            int cls = classOf(trick.get(i), kind);
            int p = power(trick.get(i), kind), b = power(trick.get(best), kind);
            if ((cls == lead || cls == 4) && (p > b || (p == b && secondDulle && p == 140))) best = i;
        }
        return best;
    }

    /** The card may be played: it follows the lead class, or the rest of the hand cannot. */
    public static boolean mayPlay(CardStack rest, Card card, int kind, int leadClass) {
        if (leadClass < 0 || classOf(card, kind) == leadClass) return true;
        for (int i = 0; i < rest.size(); i++) {
            if (classOf(rest.get(i), kind) == leadClass) return false;
        }
        return true;
    }

    /** Card points: A 11, 10 10, K 4, Q 3, J 2, 9 0. */
    public static int cardPoints(CardStack stack) {
        int sum = 0;
        for (int i = 0; i < stack.size(); i++) sum += POINTS[stack.get(i).getRank()];
        return sum;
    }

    // game kinds and announcements

    /** A solo (it counts as a mandatory solo). */
    public static boolean isSolo(int kind) {
        return kind >= 11 && kind <= 18;
    }

    /**
     * The cards a player must still hold to announce a level (1 Re, 2 Kontra, 3 keine 90 .. 6
     * schwarz): 11 for Re/Kontra, one less per level above; Re/Kontra in reply to the other
     * party's highest level one card later than that level; in a wedding each later by the number
     * of the trick that found the partner.
     */
    public static int cardsNeeded(int level, int enemyLevel, int partnerTrick) {
        int need = level <= 2 ? 11 : 13 - level;
        if (level <= 2 && enemyLevel > 0) need = Math.min(need, (enemyLevel <= 2 ? 11 : 13 - enemyLevel) - 1);
        return need - Math.max(partnerTrick, 0);
    }

    /** The cards a party's announcer must still hold for a further level; -1 in a wedding without partner. */
    public static int tricksToWin(int partnerTrick) {
        return partnerTrick == 0 ? -1 : 0;
    }

    /** The position declaring before this one. */
    public static int positionBefore(int pos) {
        return (pos + 3) % 4;
    }

    /** One number for a class (or suit) and a position. */
    public static int combinedValue(int cls, int pos) {
        return cls * 4 + pos;
    }

    /** The position that plays card idx of a trick led by lead. */
    public static int slotIndex(int lead, int idx) {
        return (lead + idx) % 4;
    }

    /** The text after a player's name for a game category; the category's name alone for 0. */
    public static String gameSuffix(int category) {
        String name = category >= 0 && category < GAMES.length ? GAMES[category] : "?";
        return category == 0 ? name : " spielt " + name;
    }

    /**
     * The position whose reservation goes first: the highest score (e.g. 2 solo above 1 wedding),
     * at equal scores a flagged one (it owes a mandatory solo), then the earlier; -1 if all are 0.
     */
    public static int bestSeat(int[] scores, boolean[] flags) {
        int best = -1, value = 0;
        for (int i = 0; i < scores.length; i++) {
            int v = scores[i] * 2 + (flags != null && flags[i] ? 1 : 0);
            if (scores[i] > 0 && v > value) {
                best = i;
                value = v;
            }
        }
        return best;
    }

    // hands

    public static CardStack truncate(CardStack stack, int n) {
        return stack.limitTo(n);
    }

    /** Trumps from the highest, then ♣, ♠, ♥, ♦, each from the ace. */
    public static CardStack sortStandard(CardStack hand, int kind) {
        return sort(hand, kind, "0123");
    }

    /** Trumps from the highest, then the plain suits in alternating colours. */
    public static CardStack sortAlternative(CardStack hand, int kind) {
        return sort(hand, kind, ALTERNATING[(trumpSuit(kind) + 4) % 4]);
    }

    private static CardStack sort(CardStack hand, int kind, String suits) {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < hand.size(); i++) cards.add(hand.get(i));
        cards.sort(Comparator.comparingInt(c -> isTrump(c, kind) ? -power(c, kind)
                : suits.indexOf('0' + c.getSuit()) * 20 - plainOrder(c.getRank())));
        CardStack sorted = new CardStack();
        cards.forEach(sorted::add);
        return sorted;
    }

    // seats of a list: 0..players-1; the dealer sits out with 5 players, with 6 also the seat opposite

    /** The seats playing a game, by position. */
    public static int[] getSeatsForGame(Scorecard card, int gameNo) {
        int n = card.getPlayers(), dealer = card.toMatrix().resolveSeat(gameNo, card);
        int[] seats = new int[0];
        for (int i = 1; i <= n; i++) {
            int s = (dealer + i) % n;
            if (n == 4 || (s != dealer && (n == 5 || s != (dealer + 3) % n)))
                seats = IntArrays.append(seats, s);
        }
        return seats;
    }

    /** Position → seat; -1 for the position -1 (GameState.getLastSeat before the first trick). */
    public static int seatAt(Scorecard card, int pos, int gameNo) {
        return pos < 0 ? -1 : getSeatsForGame(card, gameNo)[pos];
    }

    /** Seat → position; -1 if the seat does not play that game, -2 if there is no such game. */
    public static int positionOf(Scorecard card, int seat, int gameNo) {
        if (gameNo < 1 || gameNo > card.getCapacity()) return -2;
        int[] seats = getSeatsForGame(card, gameNo);
        for (int pos = 0; pos < seats.length; pos++) {
            if (seats[pos] == seat) return pos;
        }
        return -1;
    }

    /** The seat that leads the first trick: the soloist of a mandatory solo (special), else forehand. */
    public static int leadSeat(Scorecard card, int gameNo, int special) {
        return special >= 0 ? special : seatAt(card, 0, gameNo);
    }
}
