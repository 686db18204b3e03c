/*
 * Checks RoundAnalysis announcement answers for a Re holder as cards are played and after the
 * other party announces, and checks that TrickList counts an open trick's cards without cutting
 * off the next trick's.
 */
package prip.od.doko.round;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import prip.game.cards.Card;
import prip.game.cards.CardStack;

class RoundAnalysisTest {

    @Test
    void announcementsTooLateAndOfTheWrongParty() {
        GameState gm = new GameState();
        for (int pos = 0; pos < 4; pos++) gm.setSeatState(pos, 0);
        // Only position 1's hand is set; the other entries stay null.
        CardStack[] reHand = new CardStack[4];
        reHand[1] = new CardStack();
        reHand[1].add(new Card(0, 10));  // position 1 holds ♣Q: Re

        // Before any card only level 1 is accepted for this Re hand; levels 2 and 3 are refused
        // with -7 and -4.
        assertEquals(-7, new RoundAnalysis(gm).seatLevelWith(1, reHand, 2));
        assertEquals(1, new RoundAnalysis(gm).seatLevelWith(1, reHand, 1));
        assertEquals(-4, new RoundAnalysis(gm).seatLevelWith(1, reHand, 3));

        int[][] cards = {{1, 12}, {1, 7}, {1, 11}, {1, 7}, {2, 12}, {2, 11}, {2, 7}, {2, 7}};
        for (int[] c : cards) gm.addCard(new Card(c[0], c[1]));
        // two cards played, ten left: Re needs eleven
        assertEquals(-6, new RoundAnalysis(gm).seatLevelWith(1, reHand, 1));

        gm.announce(0, 2);           // Kontra first: Re in reply may come one card later
        assertEquals(1, new RoundAnalysis(gm).seatLevelWith(1, reHand, 1));
    }

    @Test
    void aShortTrickEndsTheCountOfItsOwnCardsOnly() {
        TrickList list = new TrickList();
        TrickEntry open = new TrickEntry(0, 0, 0);
        open.setCards(new CardStack(new Card(1, 12)));
        list.addEntry(open);
        TrickEntry full = new TrickEntry(0, 0, 0);
        CardStack spades = new CardStack();
        for (int rank : new int[] {12, 7, 11, 7}) spades.add(new Card(1, rank));
        full.setCards(spades);
        list.addEntry(full);
        // Suit 1 counts five cards: the one in the open trick plus the four in the full trick
        // after it.
        assertArrayEquals(new int[] {0, 5, 0, 0, 0}, list.countCardKinds());
    }
}
