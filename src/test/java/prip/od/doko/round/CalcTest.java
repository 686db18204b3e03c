package prip.od.doko.round;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.doko.scoring.Scorecard;

class CalcTest {

    private static CardStack stack(int... suitRank) {
        CardStack s = new CardStack();
        for (int i = 0; i < suitRank.length; i += 2) s.add(new Card(suitRank[i], suitRank[i + 1]));
        return s;
    }

    @Test
    void aCardMustFollowTheLeadClass() {
        // ♦9 led is trump in the normal game: ♥10 is trump too, so ♥A may not go
        CardStack rest = stack(2, 8, 0, 12);
        int lead = Calc.leadClass(stack(3, 7), 0);
        assertEquals(4, lead);
        assertFalse(Calc.mayPlay(rest, new Card(2, 12), 0, lead));
        assertTrue(Calc.mayPlay(rest, new Card(0, 9), 0, lead));
        // in a jack solo ♦9 is a plain diamond and the jack does not follow it
        assertEquals(3, Calc.leadClass(stack(3, 7), 11));
        assertFalse(Calc.mayPlay(stack(3, 12), new Card(0, 9), 11, 3));
        assertTrue(Calc.mayPlay(stack(2, 12), new Card(0, 9), 11, 3));
    }

    @Test
    void secondDulleBeatsTheFirstOnlyUnderItsRule() {
        CardStack trick = stack(2, 8, 0, 10, 2, 8, 0, 9);
        assertEquals(0, Calc.winnerIndex(trick, 0, false));
        assertEquals(2, Calc.winnerIndex(trick, 0, true));
    }

    @Test
    void trumpOrderAndSortOrdersByGame() {
        CardStack hand = stack(1, 11, 2, 11, 3, 7, 0, 12, 2, 8, 3, 12, 0, 9, 1, 8, 2, 12, 0, 10, 1, 10);
        assertEquals("He10 KrD PiD KrB KaA Ka9 KrA Pi10 PiK HeA HeK", Calc.sortStandard(hand, 0).describe(false));
        // queen solo: only the queens are trump, ♥10 is a plain heart below the ace
        assertEquals("KrD PiD KrA KrB Pi10 PiK HeA He10 HeK KaA Ka9", Calc.sortStandard(hand, 12).describe(false));
        // heart solo: hearts take the place of diamonds
        assertEquals("He10 KrD PiD KrB HeA HeK KrA Pi10 PiK KaA Ka9", Calc.sortStandard(hand, 16).describe(false));
        // a result's category (3 queen solo) sorts as its game kind (12)
        assertEquals(Calc.sortStandard(hand, 12).describe(false), Calc.sortStandard(hand, 3).describe(false));
        // alternating colours: black, red, black
        assertEquals("He10 KrD PiD KrB KaA Ka9 KrA HeA HeK Pi10 PiK", Calc.sortAlternative(hand, 0).describe(false));
        assertEquals("He10 KrD PiD KrB HeA HeK KrA KaA Ka9 Pi10 PiK", Calc.sortAlternative(hand, 16).describe(false));
    }

    @Test
    void withFivePlayersTheDealerSitsOut() {
        Scorecard list = new Scorecard(5, 1, 0);
        assertArrayEquals(new int[] {1, 2, 3, 4}, Calc.getSeatsForGame(list, 1));
        assertEquals(-1, Calc.positionOf(list, 0, 1));
        assertEquals(0, Calc.positionOf(list, 2, 2));
        assertEquals(-2, Calc.positionOf(list, 2, 6));
    }
}
