package prip.od.doko.round;

import prip.game.cards.CardStack;

/**
 * One trick of a round: its cards from the starting position on, the game kind and the rule
 * variant ({@link GameState#ruleFlags()}) it was played under.
 */
public class TrickEntry {

    private final int kind;
    private final int startPos;
    private final int rules;
    private CardStack cards = new CardStack();

    public TrickEntry(int kind, int startPos, int rules) {
        this.kind = kind;
        this.startPos = startPos;
        this.rules = rules;
    }

    public void setCards(CardStack cards) {
        this.cards = cards;
    }

    public CardStack cards() {
        return cards;
    }

    /** The position that wins the trick (so far), -1 for an empty trick. */
    public int winner() {
        if (cards.size() == 0) return -1;
        return seatAt(Calc.winnerIndex(cards, kind, (rules & GameState.SECOND_DULLE) != 0));
    }

    /** The number of cards in the trick. */
    public int cardCount() {
        return cards.size();
    }

    public int points() {
        return Calc.cardPoints(cards);
    }

    /** The class of the lead card: its suit, 4 for trump, -1 for an empty trick. */
    public int leadClass() {
        return classAt(0);
    }

    /** The class of card i as leadClass, -1 when the trick has no card i. */
    public int classAt(int i) {
        return i < cards.size() ? RoundAnalysis.cardValueFor(cards.get(i), kind) : -1;
    }

    /** The position that played card j. */
    public int seatAt(int j) {
        return (startPos + j) % 4;
    }
}
