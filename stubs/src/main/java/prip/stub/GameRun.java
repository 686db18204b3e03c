package prip.stub;

import prip.common.msg.Message;
import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.doko.round.Calc;
import prip.od.doko.round.GameState;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.RoundAnalysis;
import prip.od.doko.round.Table;

/**
 * STAND-IN server part: one game at a table of the stand-in, not the real server's game. Every
 * step is made through the game table's own calls and fields (round.Table: field 2 the game phase,
 * call 3 a declaration or the game named, 5 a card, 6 the round's phase, 7 an announcement, 8 a
 * hesitation), so the clients see it as Z lines; the rules are the project's own (MoveValidator,
 * Calc). Positions are 0..3 from forehand; the computer players take their turn when it is due
 * and choose legal cards through the same rules.
 */
class GameRun {

    private final TableRoom room;
    private final Table game;
    private final CardStack[] hands = new CardStack[4];
    private final int[] named = { -1, -1, -1, -1 };
    private CardStack deck;
    private long due;

    GameRun(TableRoom room) {
        this.room = room;
        this.game = room.game;
        game.call(2);   // a new round: the table's rule fields 8..10 go with it
        room.phase(1);
        later(1);
    }

    private GameState round() {
        return game.getRound();
    }

    private void later(int steps) {
        due = System.currentTimeMillis() + steps * room.pace;
    }

    /** The seat 0..5 of a position. */
    int seatOf(int pos) {
        return MoveValidator.seatAt(game, pos);
    }

    /** The position of a seat, negative when it does not play this game. */
    int posOf(int seat) {
        return seat < 0 || seat > 5 ? -1 : MoveValidator.positionOf(game, seat);
    }

    CardStack hand(int pos) {
        return hands[pos];
    }

    /** Takes the automatic steps that are due: the phases, and the turns of the computer players. */
    void tick(long now) {
        if (now < due) return;
        int phase = game.getGamePhase();
        if (phase >= 1 && phase <= 3) {
            if (phase == 2) {   // 3: the cards are shuffled
                deck = round().isWithoutNines() ? CardStack.createDoubleHighDeck() : CardStack.createDoubleDeckFrom7();
                deck.shuffle();
            }
            room.phase(phase + 1);
            later(1);
        } else if (phase == 4 && room.isBot(seatOf(2))) {
            cut(1);
        } else if (phase == 6) {
            int pos = declared();
            if (room.isBot(seatOf(pos))) declare(pos, room.owesSolo(seatOf(pos)) ? 1 : 0);
        } else if (phase == 7) {
            for (int pos = 0; pos < 4; pos++)
                if (named[pos] < 0 && round().declarationOf(pos) == 1 && room.isBot(seatOf(pos))) name(pos, botSolo(pos));
        } else if (phase == 8) {
            int pos = round().activeSeat();
            Card card = room.isBot(seatOf(pos)) ? botCard(pos) : null;
            if (card != null) play(pos, card);
        } else if (phase == 9 || phase == 11) {
            room.gameOver();
        }
    }

    /** A player of the game left: the game ends without result (phase 11), unless it has its result. */
    void abort() {
        if (game.getGamePhase() >= 9) return;
        room.phase(11);
        later(2);
    }

    // the players' commands; each returns the refusal text, or null

    /** Abheben: 0 top, 1 middle, 2 bottom of the deck is cut. */
    String cut(int seat, int where) {
        if (MoveValidator.checkCut(game, seat) < 0) return "Du kannst jetzt nicht abheben.";
        cut(where);
        return null;
    }

    private void cut(int where) {
        CardStack cut = new CardStack();
        int at = deck.size() * (where + 1) / 4;
        for (int i = 0; i < deck.size(); i++) cut.add(deck.get((at + i) % deck.size()));
        deck = cut;
        deal();
    }

    /** Deals (again when a hand may be thrown in), tells each hand to its seat, opens the declarations. */
    private void deal() {
        room.phase(5);
        int size = deck.size() / 4;
        for (boolean again = true; again; ) {
            for (int pos = 0; pos < 4; pos++) {
                hands[pos] = new CardStack();
                for (int i = 0; i < size; i++) hands[pos].add(deck.get(pos * size + i));
            }
            again = round().canThrow() && thrown();
            if (again) deck.shuffle();
        }
        for (int pos = 0; pos < 4; pos++) {
            CardStack sorted = Calc.sortStandard(hands[pos], 0);
            for (int i = 0; i < sorted.size(); i++) room.toSeat(seatOf(pos), cardLine("NewActPlayCard", sorted.get(i)));
        }
        room.phase(6);
        later(1);
    }

    /** "Schmeissen": a hand with five nines or five kings, or none above the ♦ jack. */
    private boolean thrown() {
        for (CardStack hand : hands) {
            Card top = Calc.sortStandard(hand, 0).get(0);
            if (hand.countRank(7) >= 5 || hand.countRank(11) >= 5 || !Calc.isTrump(top, 0)
                    || (top.getSuit() == 3 && top.getRank() != 10)) return true;
        }
        return false;
    }

    static Message cardLine(String type, Card card) {
        Message msg = new Message("DK", type);
        msg.addInt(card.getSuit());
        msg.addInt(card.getValue());
        return msg;
    }

    private int declared() {
        int n = 0;
        while (n < 4 && round().declarationOf(n) >= 0) n++;
        return n;
    }

    /** PlayerCalls: 0 Gesund, 1 Vorbehalt, in the order of the positions. */
    String call(int seat, int state) {
        if (MoveValidator.checkDeclaration(game, seat) < 0 || state < 0 || state > 1) return "Du bist mit dem Vorbehalt nicht an der Reihe.";
        declare(posOf(seat), state);
        return null;
    }

    private void declare(int pos, int state) {
        game.callPair(3, pos, state);
        later(1);
        if (declared() < 4) return;
        if (round().hasReservation()) room.phase(7);
        else startPlay();
    }

    /** PlaySolo 1..9 (game 10..18): the refusal code of PlaySoloError, or 0. */
    int solo(int seat, int code) {
        if (game.getGamePhase() != 7) return -1;
        int pos = posOf(seat);
        if (pos < 0) return -2;
        if (code < 1 || code > 9 || code == 4) return -8;
        int check = MoveValidator.checkSolo(game, seat, game.getPlayer(seat).isDeclarer() ? 1 : -1, code == 1 ? 1 : 2, hands[pos]);
        if (check < 0) return check;
        name(pos, code);
        return 0;
    }

    private void name(int pos, int code) {
        named[pos] = code;
        game.getPlayer(seatOf(pos)).setBoolean(3, true);
        int[] scores = new int[4];
        for (int p = 0; p < 4; p++) {
            if (round().declarationOf(p) == 1 && named[p] < 0) return;   // another still names his
            scores[p] = named[p] < 0 ? 0 : named[p] == 1 ? 1 : 2;
        }
        int best = MoveValidator.scoreWith(game, scores, game.getRules());
        game.callPair(3, best, named[best] + 9);
        startPlay();
    }

    /** A computer player's reservation is a mandatory solo: the suit it holds most of. */
    private int botSolo(int pos) {
        int best = 5;
        for (int suit = 0; suit < 4; suit++)
            if (hands[pos].countSuit(suit) > hands[pos].countSuit(best - 5)) best = suit + 5;
        return best;
    }

    private void startPlay() {
        game.callInt(6, 8);   // the round's wait before the first card begins
        room.phase(8);
        later(1);
    }

    /** PlayCard: the card goes on the table if the rules let the seat play it now. */
    String card(int seat, Card card) {
        int pos = posOf(seat);
        int check = pos < 0 ? -3 : check(seat, pos, card);
        if (check < 0) {
            return check == -1 ? "Es werden gerade keine Karten gespielt." : check == -4 ? "Du bist nicht am Zug."
                 : check == -5 ? "Du hast diese Karte nicht." : check == -6 ? "Du musst bedienen." : "Du spielst dieses Spiel nicht mit.";
        }
        play(pos, card);
        return null;
    }

    /**
     * The rules' answer (MoveValidator.checkCard), but 0 for a legal card during the waits after a
     * trick and before the first card (-7, -8): the clients keep those themselves, so a card that
     * comes early is taken.
     */
    private int check(int seat, int pos, Card card) {
        int check = MoveValidator.checkCard(game, seat, card, hands[pos]);
        if (check != -7 && check != -8) return check;
        CardStack rest = hands[pos].copy();
        if (rest.removeCards(card.getSuit(), card.getRank(), false) == 0) return -5;
        int kind = new RoundAnalysis(round()).leadKind();
        return Calc.mayPlay(rest, card, kind, Calc.leadClass(round().openTrick(), kind)) ? 0 : -6;
    }

    private void play(int pos, Card card) {
        hands[pos].removeCards(card.getSuit(), card.getRank(), false);
        room.toSeat(seatOf(pos), cardLine("RemActPlayCard", card));
        game.playCard(card);
        later(1);
        if (round().activeSeat() < 0) {
            room.phase(9);
            room.scoreGame();
            later(4);
        }
    }

    /**
     * A computer player's card once the rules let it play (at pace 0 without the waits): the
     * weakest card that takes the trick, else the one with the fewest points; leading, a plain ace
     * or the card with the fewest points.
     */
    private Card botCard(int pos) {
        int seat = seatOf(pos);
        int kind = new RoundAnalysis(round()).leadKind();
        CardStack trick = round().openTrick();
        CardStack sorted = Calc.sortStandard(hands[pos], kind);
        Card ace = null, take = null, cheap = null;
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Card c = sorted.get(i);
            int check = check(seat, pos, c);
            if (check == 0 && room.pace > 0) return null;
            if (check < 0) continue;
            if (cheap == null || points(c) < points(cheap)) cheap = c;
            if (ace == null && c.getRank() == 12 && !Calc.isTrump(c, kind)) ace = c;
            CardStack after = trick.copyShallow();
            after.add(c);
            if (take == null && trick.size() > 0 && Calc.winnerIndex(after, kind, round().secondDulleWins()) == trick.size()) take = c;
        }
        return trick.size() == 0 ? (ace != null ? ace : cheap) : take != null ? take : cheap;
    }

    private static int points(Card card) {
        return Calc.cardPoints(new CardStack(card));
    }

    /** AnAbsage 1 Re, 2 Kontra, 3..6 keine 90 .. schwarz. */
    String announce(int seat, int level) {
        int pos = posOf(seat);
        if (pos < 0) return "Du spielst dieses Spiel nicht mit.";
        CardStack[] stacks = new CardStack[4];
        stacks[pos] = hands[pos];
        if (MoveValidator.checkAnnouncement(game, seat, level, stacks) != 1) return "Diese Ansage ist jetzt nicht möglich.";
        game.callPair(7, pos, level);
        return null;
    }

    /** Zoegern: the seat on turn hesitates. */
    String hesitate(int seat) {
        if (MoveValidator.checkHesitation(game, seat) != 1) return "Du kannst jetzt nicht zögern.";
        game.call(8);
        return null;
    }
}
