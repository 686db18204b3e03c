package prip.od.doko.round;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.game.cards.Card;
import prip.game.cards.CardStack;

class MoveValidatorTest {

    private static CardStack hand(Card... cards) {
        CardStack s = new CardStack();
        for (Card c : cards) s.add(c);
        return s;
    }

    @Test
    void checkCardCodesOnATableInPlay() {
        Table t = new Table();
        t.resetSlots();
        t.setStarter(3);              // dealer seat 3: seat n plays position n
        t.setGamePhase(8);
        t.startRound();
        for (int pos = 0; pos < 4; pos++) t.setSeatState(pos, 0);
        Card diamondNine = new Card(3, 7), clubAce = new Card(0, 12), diamondTen = new Card(3, 8);

        assertEquals(-4, MoveValidator.checkCard(t, 1, clubAce, hand(clubAce)));
        assertEquals(-5, MoveValidator.checkCard(t, 0, clubAce, hand(diamondNine)));
        assertEquals(1, MoveValidator.checkCard(t, 0, diamondNine, hand(diamondNine)));
        t.sendRoundPhase(8);               // play begins now: the first card waits 5 s
        assertEquals(-8, MoveValidator.checkCard(t, 0, diamondNine, hand(diamondNine)));
        t.playCard(diamondNine);

        assertEquals(-4, MoveValidator.checkCard(t, 2, clubAce, hand(clubAce)));
        assertEquals(-6, MoveValidator.checkCard(t, 1, clubAce, hand(clubAce, diamondTen)));
        assertEquals(1, MoveValidator.checkCard(t, 1, diamondTen, hand(clubAce, diamondTen)));
        t.playCard(diamondTen);
        t.playCard(new Card(0, 10));
        t.playCard(new Card(3, 11));
        // position 2 took the trick with ♣Q and leads after the 4 s wait
        assertEquals(2, t.getRound().activeSeat());
        assertEquals(-7, MoveValidator.checkCard(t, 2, clubAce, hand(clubAce, diamondTen)));
    }

    /** A list at which position 2 has named a queen solo, his mandatory one, and has not led yet. */
    private static Table soloNamed() {
        Table t = new Table();
        t.resetSlots();
        t.setTableMode(1);                   // a list: four players, one round, one mandatory solo each
        t.startList(4, 1, 1);
        t.setGamePhase(7);
        t.startRound();
        for (int pos = 0; pos < 4; pos++) t.setSeatState(pos, pos == 2 ? 1 : 0);
        t.setSeatState(2, 12);
        t.setGamePhase(8);
        return t;
    }

    @Test
    void theSoloistLeadsHisMandatorySolo() {
        Table t = soloNamed();
        Card clubAce = new Card(0, 12);

        assertEquals(-4, MoveValidator.checkCard(t, MoveValidator.seatAt(t, 0), clubAce, hand(clubAce)));
        assertEquals(1, MoveValidator.checkCard(t, MoveValidator.seatAt(t, 2), clubAce, hand(clubAce)));
    }

    /** The table as a client that joins or kibitzes reads it: its eleven fields, then its data. */
    private static Table joined(Table t) {
        Message msg = new Message();
        t.writeData(msg);
        Table copy = new Table();
        for (int field = 0; field < 11; field++) copy.setString(field, t.getString(field));
        copy.readData(msg, 0);
        return copy;
    }

    @Test
    void aJoiningClientReadsTheRoundInPlay() {
        Table t = soloNamed();
        Table copy = joined(t);
        assertEquals(2, copy.getRound().activeSeat());
        // no trick yet: the view asks for the seat that won the last one and gets none
        assertEquals(-1, MoveValidator.seatAt(copy, copy.getRound().getLastSeat()));
        t.playCard(new Card(0, 12));
        t.playCard(new Card(0, 7));
        copy = joined(t);
        assertEquals("KrA Kr9", copy.getRound().openTrick().describe(false));
        assertEquals(0, copy.getRound().activeSeat());
    }
}
