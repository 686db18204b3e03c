/*
 * Checks that sorting a full deck by rank keeps all 52 cards and puts the highest rank first.
 */
package prip.game.cards;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CardStackTest {

    @Test
    void sortByRankKeepsEveryCardOfAFullDeck() {
        CardStack deck = CardStack.createFullDeck();
        deck.sortByRank();
        assertEquals(52, deck.size());
        // After the sort, rank 12 comes first and rank 0 last, so the order runs from high to low.
        assertEquals(12, deck.get(0).getRank());
        assertEquals(0, deck.get(51).getRank());
    }
}
