package prip.od.doko.round;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import prip.game.cards.Card;
import prip.game.cards.CardStack;

/**
 * The record of one game: declarations, the game named, the moves of play and the rule flags.
 * Positions are 0..3 in the order of declaration, trick numbers are 1-based.
 *
 * The byte record holds two bytes per entry: a code and the time since the entry before, in
 * tenths of a second up to 127. Setup entries (addSetup): the position in bits 7-6, below it 0
 * Gesund, 1 Vorbehalt or the game named (10 wedding, 11..18 solos). Play entries (addPlay), kind
 * in bits 7-6: 00 trick start with the starting position in bits 5-4; 01 hesitation of the
 * position in bits 5-4; 10 announcement, position in bits 5-4 and level 1..6 in bits 3-0; 11 card,
 * suit in bits 5-4 and rank - 7 in bits 3-1. getBytes holds the play entries, getExtraBytes the
 * rule flags (one byte, see {@link #ruleFlags()}) and then the setup entries.
 */
public class GameState {

    public static final int WITHOUT_NINES = 1;
    public static final int THROWING = 2;
    public static final int SECOND_DULLE = 4;
    private static final String[] LEVELS = {"", "Re", "Kontra", "keine 90", "keine 60", "keine 30", "schwarz"};

    private int flags;
    private final ByteArrayOutputStream setup = new ByteArrayOutputStream();
    private final ByteArrayOutputStream play = new ByteArrayOutputStream();

    private int[] declared;
    private int forehand;
    private int lead = -1;
    private Bid named;
    private int[] levels;
    private int firstBidder, secondBidder;
    private ArrayList<Move> moves;
    private ArrayList<CardStack> tricks;
    private ArrayList<Integer> starters;
    private CardStack[] played;
    private int cards;
    private boolean hesitating;
    private long stamp = System.currentTimeMillis();
    private long playStart;
    private long trickDone;

    public GameState() {
        clear();
    }

    // the rule flags: the table's options in the order of its slots 8..10

    public void setWithoutNines(boolean on) {
        setFlag(WITHOUT_NINES, on);
    }

    public void setThrowingAllowed(boolean on) {
        setFlag(THROWING, on);
    }

    public void setSecondDulle(boolean on) {
        setFlag(SECOND_DULLE, on);
    }

    private void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    /** Without nines: 40 cards. */
    public boolean isWithoutNines() {
        return (flags & WITHOUT_NINES) != 0;
    }

    /** Throwing in the cards ("Schmeissen") is allowed. */
    public boolean canThrow() {
        return (flags & THROWING) != 0;
    }

    /** The second ♥10 beats the first. */
    public boolean secondDulleWins() {
        return (flags & SECOND_DULLE) != 0;
    }

    public boolean hasSpecialRules() {
        return flags != 0;
    }

    /** The rule variant as the bits WITHOUT_NINES, THROWING, SECOND_DULLE. */
    public int ruleFlags() {
        return flags;
    }

    // changes made by the table's calls; each adds an entry to the byte record

    /** The position declares 0 Gesund or 1 Vorbehalt, or names its game (10..18). */
    public void setSeatState(int pos, int state) {
        addSetup((byte) (pos << 6 | state), elapsed());
    }

    /** The position that leads the first trick instead of forehand (the soloist of a mandatory solo). */
    public void setLead(int pos) {
        lead = pos;
    }

    /** The position whose turn it is plays the card; the first card of a trick starts it. */
    public void addCard(Card card) {
        if (tricks.isEmpty() || current().size() == 4)
            addPlay((byte) (activeSeat() << 4), (byte) 0);
        addPlay((byte) (0xC0 | card.getSuit() << 4 | (card.getRank() - 7) << 1), elapsed());
    }

    /** The position makes the announcement of the level (1 Re .. 6 schwarz). */
    public void announce(int pos, int level) {
        addPlay((byte) (0x80 | pos << 4 | level), elapsed());
    }

    /** The position whose turn it is hesitates. */
    public void hesitate() {
        addPlay((byte) (0x40 | (activeSeat() & 3) << 4), elapsed());
    }

    /** The table's game phase; phase 8 (play) starts the wait count. */
    public void setPhase(int phase) {
        if (phase == 8) playStart = System.currentTimeMillis();
    }

    private byte elapsed() {
        long now = System.currentTimeMillis();
        long tenths = (now - stamp) / 100;
        stamp = now;
        return (byte) Math.min(tenths, 127);
    }

    // the byte record

    public void addSetup(byte code, byte time) {
        setup.write(code);
        setup.write(time);
        int pos = (code >> 6) & 3;
        int state = code & 63;
        if (forehand < 0) forehand = pos;
        if (state >= 10) named = new Bid(state, pos, 0, false);
        else declared[pos] = state;
    }

    public void addPlay(byte code, byte time) {
        play.write(code);
        play.write(time);
        int pos = (code >> 4) & 3;
        Move move = new Move(((code >> 6) & 3) + 1, pos);
        if (move.kind == 1) {
            tricks.add(new CardStack());
            starters.add(pos);
        } else if (move.kind == 2) {
            hesitating = true;
        } else if (move.kind == 3) {
            int level = code & 15;
            move.bid = new Bid(level, pos, played[pos].size(), pos != activeSeat());
            if (level > levels[pos]) levels[pos] = level;
            if (level == 1 && firstBidder < 0) firstBidder = pos;
            if (level == 2 && secondBidder < 0) secondBidder = pos;
        } else {
            move.seat = activeSeat();
            move.card = new Card(pos, ((code >> 1) & 7) + 7);
            current().add(move.card);
            played[move.seat].add(move.card);
            cards++;
            hesitating = false;
            if (current().size() == 4) trickDone = System.currentTimeMillis();
        }
        moves.add(move);
    }

    public byte[] getBytes() {
        return play.toByteArray();
    }

    public byte[] getExtraBytes() {
        byte[] s = setup.toByteArray();
        byte[] b = new byte[s.length + 1];
        b[0] = (byte) flags;
        System.arraycopy(s, 0, b, 1, s.length);
        return b;
    }

    public void setBytes(byte[] bytes) {
        rebuild(setup.toByteArray(), 0, bytes);
    }

    public void setExtraBytes(byte[] bytes) {
        flags = bytes.length > 0 ? bytes[0] : 0;
        rebuild(bytes, 1, play.toByteArray());
    }

    /** Reads the setup entries (from index from on) and then the play entries again. */
    private void rebuild(byte[] setupBytes, int from, byte[] playBytes) {
        clear();
        for (int i = from; i + 1 < setupBytes.length; i += 2) addSetup(setupBytes[i], setupBytes[i + 1]);
        for (int i = 0; i + 1 < playBytes.length; i += 2) addPlay(playBytes[i], playBytes[i + 1]);
    }

    private void clear() {
        setup.reset();
        play.reset();
        declared = new int[] {-1, -1, -1, -1};
        levels = new int[] {-1, -1, -1, -1};
        forehand = -1;
        named = null;
        firstBidder = -1;
        secondBidder = -1;
        moves = new ArrayList<>();
        tricks = new ArrayList<>();
        starters = new ArrayList<>();
        played = new CardStack[] {new CardStack(), new CardStack(), new CardStack(), new CardStack()};
        cards = 0;
        hesitating = false;
    }

    // declarations

    /** The position's declaration: 0 Gesund, 1 Vorbehalt, -1 not yet. */
    public int declarationOf(int pos) {
        return declared[pos];
    }

    /** Some position declared a Vorbehalt. */
    public boolean hasReservation() {
        for (int d : declared) if (d == 1) return true;
        return false;
    }

    /** The position of the n-th Vorbehalt in the order of declaration; -1 if none or a game is named. */
    public int reservationAt(int n) {
        byte[] s = setup.toByteArray();
        for (int i = 0; named == null && i < s.length; i += 2)
            if ((s[i] & 63) == 1 && --n == 0) return (s[i] >> 6) & 3;
        return -1;
    }

    /** The game named after a Vorbehalt (kind 10..18, position the one that named it), or null. */
    public Bid namedGame() {
        return named;
    }

    /** The declarations in their order, with the time each took if asked. */
    public String describeResult(boolean withTimes) {
        String text = "";
        byte[] s = setup.toByteArray();
        for (int i = 0; i < s.length; i += 2) {
            int state = s[i] & 63;
            text += "Spieler " + ((s[i] >> 6) & 3) + ": " + (state == 0 ? "Gesund" : state == 1 ? "Vorbehalt"
                    : RoundAnalysis.gameName(RoundAnalysis.rankForGame(state)));
            text += (withTimes ? " (" + s[i + 1] / 10.0 + " s)" : "") + "  ";
        }
        return text.trim();
    }

    // announcements

    /** The highest announcement level (1 Re .. 6 schwarz) of the position, -1 none. */
    public int levelOf(int pos) {
        return levels[pos];
    }

    /** The position that announced Re, -1 none. */
    public int firstBidder() {
        return firstBidder;
    }

    /** The position that announced Kontra, -1 none. */
    public int secondBidder() {
        return secondBidder;
    }

    /** The cards played so far by the position that announced Re, null while none did. */
    public CardStack reCards() {
        return firstBidder < 0 ? null : seatHand(firstBidder);
    }

    /** The cards played so far by the position that announced Kontra, null while none did. */
    public CardStack kontraCards() {
        return secondBidder < 0 ? null : seatHand(secondBidder);
    }

    /** The text of an announcement level; for 1 and 2 also of the party Re and Kontra. */
    public static String kindName(int level) {
        return level >= 0 && level < LEVELS.length ? LEVELS[level] : "";
    }

    // play

    /** The number of cards played. */
    public int cardCount() {
        return cards;
    }

    /** The number of tricks done, with the one under way if asked. */
    public int countTricks(boolean inclCurrent) {
        return cards / 4 + (inclCurrent && cards % 4 != 0 ? 1 : 0);
    }

    /** The cards of trick t in the order played. */
    public CardStack trickCards(int t) {
        return tricks.get(t - 1).copyShallow();
    }

    /** The position that started trick t. */
    public int trickSeat(int t) {
        return starters.get(t - 1);
    }

    public int seatOfCardInTrick(int idx, int t) {
        return (trickSeat(t) + idx) % 4;
    }

    /** The card the position played in trick t, or null. */
    public Card cardAt(int pos, int t) {
        int idx = (pos - trickSeat(t) + 4) % 4;
        return idx < tricks.get(t - 1).size() ? tricks.get(t - 1).get(idx) : null;
    }

    /** The cards each position has played; at the end these are the hands dealt. */
    public CardStack[] allHands() {
        CardStack[] hands = new CardStack[4];
        for (int i = 0; i < 4; i++) hands[i] = seatHand(i);
        return hands;
    }

    /** A copy of the cards the position has played. */
    public CardStack seatHand(int pos) {
        return played[pos].copyShallow();
    }

    /** The first card of each trick. */
    public CardStack leaderCards() {
        CardStack leads = new CardStack();
        for (CardStack t : tricks) if (t.size() > 0) leads.add(t.get(0));
        return leads;
    }

    /** The suit of the first card played, -1 none. */
    public int firstSuit() {
        return cards == 0 ? -1 : tricks.get(0).get(0).getSuit();
    }

    /** The position whose turn it is; -1 when all cards are played. */
    public int activeSeat() {
        if (tricks.isEmpty()) return lead >= 0 ? lead : Math.max(forehand, 0);
        if (current().size() < 4) return (trickSeat(tricks.size()) + current().size()) % 4;
        if (cards == (isWithoutNines() ? 40 : 48)) return -1;
        int t = tricks.size();
        return seatOfCardInTrick(Calc.winnerIndex(trickCards(t), named == null ? 0 : named.kind(), secondDulleWins()), t);
    }

    /** The cards the next card joins: empty when a trick is to be started. */
    public CardStack openTrick() {
        return tricks.isEmpty() || current().size() == 4 ? new CardStack() : current().copyShallow();
    }

    /** The trick on the table, the last one complete until the next card; null before play. */
    public CardStack getCurrentTrick() {
        return tricks.isEmpty() ? null : current().copyShallow();
    }

    /** The trick before the one on the table, or null. */
    public CardStack getLastTrick() {
        return tricks.size() < 2 ? null : tricks.get(tricks.size() - 2).copyShallow();
    }

    /** The position that started the trick on the table (the winner of the one before), -1 none. */
    public int getLastSeat() {
        return tricks.isEmpty() ? -1 : trickSeat(tricks.size());
    }

    private CardStack current() {
        return tricks.get(tricks.size() - 1);
    }

    /** The position on turn has hesitated since the last card. */
    public boolean isHesitating() {
        return hesitating;
    }

    /** No hesitation is open to the position on turn: it hesitated, or all cards are played. */
    public boolean isClosed() {
        return hesitating || activeSeat() < 0;
    }

    /** The wait count: tenths of a second since play began (phase 8); large when unknown. */
    public int playWait() {
        return playStart == 0 ? Integer.MAX_VALUE : (int) ((System.currentTimeMillis() - playStart) / 100);
    }

    /** The wait level: tenths of a second since the trick on the table was completed; -1 otherwise. */
    public long trickWait() {
        if (tricks.isEmpty() || current().size() < 4 || activeSeat() < 0) return -1;
        return (System.currentTimeMillis() - trickDone) / 100;
    }

    // the moves of play

    public int moveCount() {
        return moves.size();
    }

    public Move moveAt(int i) {
        return moves.get(i);
    }

    /** A game named (kind: 10..18) or an announcement (kind: the level). */
    public static class Bid {
        private final int kind;
        private final int position;
        private final int cardsPlayed;
        private final boolean outOfTurn;

        Bid(int kind, int position, int cardsPlayed, boolean outOfTurn) {
            this.kind = kind;
            this.position = position;
            this.cardsPlayed = cardsPlayed;
            this.outOfTurn = outOfTurn;
        }

        public int kind() {
            return kind;
        }

        /** The position that named the game or announced. */
        public int position() {
            return position;
        }

        /** The number of cards the announcer had played. */
        public int cardsPlayed() {
            return cardsPlayed;
        }

        /** Announced while another position was on turn. */
        public boolean outOfTurn() {
            return outOfTurn;
        }
    }

    /** One entry of play: kind 1 trick start, 2 hesitation, 3 announcement, 4 card. */
    public static class Move {
        public int kind;
        private int seat;
        private Bid bid;
        private Card card;

        Move(int kind, int seat) {
            this.kind = kind;
            this.seat = seat;
        }

        /** The position: the starter, the one hesitating or announcing, or the one playing. */
        public int seat() {
            return seat;
        }

        public Bid bid() {
            return bid;
        }

        public Card card() {
            return card;
        }
    }
}
