/*
 * Rebuilds a finished four-player game from two recorded message lines and checks the trick
 * winners, starters and result that RoundAnalysis and RoundTracker derive. demo() feeds the first
 * line into addSetup and the second into addPlay, so both analyses read the same GameState.
 */
package prip.od.doko.round;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;

class GameStateTest {

    /** The demo game of EvaluationFrame(), read the way it reads it. */
    static GameState demo() {
        Message msg = new Message();
        msg.parse(":DK:SVV:-128:0:-64:20:0:15:64:20");
        Message msg2 = new Message();
        msg2.parse(":DK:SVA:32:0:-16:20:-58:20:-30:25:-12:20:0:0:-126:15:-22:5:-22:28:-6:24:-32:20:32:0:-6:22:-26:20:-8:22:-30:21:16:0:-54:22:-56:20:-64:20:-64:5:16:0:-48:20:-46:20:-38:20:-48:9:48:0:-12:20:-44:13:-28:20:-60:20:32:0:-8:22:-60:20:-10:14:-44:21:0:0:-16:27:-10:20:-42:20:-14:20:32:0:-42:22:-24:20:-28:8:-26:21:32:0:-58:20:-54:28:-62:7:-14:30:32:0:-62:21:-38:20:-24:10:-56:21:32:0:-46:20:-40:20:-32:2:-40:21");
        GameState gm = new GameState();
        // Token 0 is skipped and the rest read in pairs; each token must fit a byte or parseByte
        // throws.
        for (int i = 1; i < msg.tokenCount(); i += 2)
            gm.addSetup(Byte.parseByte(msg.token(i)), Byte.parseByte(msg.token(i + 1)));
        for (int i = 1; i < msg2.tokenCount(); i += 2)
            gm.addPlay(Byte.parseByte(msg2.token(i)), Byte.parseByte(msg2.token(i + 1)));
        return gm;
    }

    /**
     * Winner of each of the twelve tricks; the winner of trick t-1 starts trick t, so the starters
     * of tricks 2 to 12 are the first eleven entries.
     */
    private static final int[] WINNERS = {0, 2, 1, 1, 3, 2, 0, 2, 2, 2, 2, 2};

    @Test
    void demoGameGivesTrickWinnersAndResult() {
        GameState gm = demo();
        assertArrayEquals(WINNERS, new RoundAnalysis(gm).seatOrder());
        for (int t = 2; t <= 12; t++) assertEquals(WINNERS[t - 2], gm.trickSeat(t), "starter of trick " + t);
        assertEquals(0, gm.secondBidder());

        RoundTracker rt = new RoundTracker(gm);
        assertEquals(1, rt.winner());
        // Re and Kontra points add up to 240: 171 plus 69.
        assertEquals(171, rt.pointsOfRe());
        assertEquals(69, rt.pointsOfKontra());
        assertEquals(0, rt.getGameType());
        assertArrayEquals(new int[] {2, 2, 1, 1}, new int[] {rt.getParty(0), rt.getParty(1), rt.getParty(2), rt.getParty(3)});
        // won 1, Kontra under 90 1, Kontra announced 2, Kontra caught a fox -1
        assertEquals(3, rt.pointsAwarded());
        assertArrayEquals(new int[] {2}, rt.getKontraFoxTricks());
    }
}
