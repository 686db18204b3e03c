package prip.od.doko.scoring;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import prip.game.cards.CardStack;
import prip.od.doko.round.Table;

public class ScorecardTest {

    @Test
    void listWithAMandatorySolo() {
        Scorecard list = new Scorecard(4, 1, 1);
        list.addGame(0, new int[] {0, 2}, 2);          // players 0 and 2 win a normal game for 2
        assertEquals(1, list.canTakeNext(1));
        list.addSingleGame(5, 1, 3);                   // player 1 wins a club solo as his duty
        assertArrayEquals(new int[] {-1, 7, -1, -5}, list.getPlayerScores());
        assertEquals(0, list.getRemainingSolos(1));
        assertEquals(3, list.getTotalRemaining());

        // the dealer moves on each normal game; the mandatory solo (game 2) does not move him
        SeatMap map = list.toMatrix();
        int[] dealers = new int[5];
        for (int g = 1; g <= 5; g++) dealers[g - 1] = map.resolveSeat(g, list);
        assertArrayEquals(new int[] {0, 1, 1, 2, 3}, dealers);
    }

    @Test
    void aSoloIsSuggestedAtTheFirstFreeSlotOnly() {
        Scorecard list = new Scorecard(4, 1, 1);
        list.addGame(0, new int[] {0, 2}, 2);
        assertEquals(-3, list.findSoloSeat());    // the ordinary games are still on
        for (int g = 2; g <= 4; g++) list.addGame(0, new int[] {0, 2}, 2);
        int seat = list.findSoloSeat();
        assertEquals(1, list.getRemainingSolos(seat)); // game 5: a player who owes his solo
        list.addGame(0, new int[] {0, 2}, 2);          // a normal game in the solo slot
        assertEquals(-3, list.findSoloSeat());
    }

    @Test
    void aSilentWeddingLostByItsLonePlayerCountsOneAgainstThree() {
        Table t = silentWedding();
        // position 0 (seat 1 in game 1) lost alone for 3: -3 x 3 for him, 3 for each of the others
        assertArrayEquals(new int[] {3, -9, 3, 3}, t.getRules().getPlayerScores());
    }

    /** A list's first game, a silent wedding that position 0 loses alone, applied as the table applies it. */
    public static Table silentWedding() {
        Table t = new Table();
        t.callTriple(1, 4, 1, 1);                      // a list: four players, one round, one mandatory solo each
        t.call(2);                                     // a new round, every position declares healthy
        for (int pos = 0; pos < 4; pos++) t.callPair(3, pos, 0);
        // the deck unshuffled: position 0 holds all clubs, both ♣Q among them, and plays them in order
        CardStack deck = CardStack.createDoubleDeckFrom7();
        int[] played = new int[4];
        for (int n = 0; n < 48; n++) {
            int pos = t.getRound().activeSeat();
            t.playCard(deck.get(pos * 12 + played[pos]++));
        }
        t.callArray(4, t.getRules().scoreGame(t.getRound()));   // the finished game, as the table applies it
        return t;
    }
}
