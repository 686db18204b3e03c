/*
 * Checks the total score and the text lines of the result panel for finished games. Each test
 * rebuilds a game model, opens an EvaluationFrame on it and builds one ResultPanel per seen
 * position; lines() then runs the panel to its end and reads back its labels. useResources must
 * run first, as it puts a font into the console's static resources before any window is built, and
 * it skips the test without a display.
 */
package prip.od.client.dokoclient.d;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.ResourceLoader;
import prip.od.client.dokoclient.evaluation.EvaluationFrame;
import prip.od.doko.round.GameState;
import prip.od.doko.round.RoundTracker;
import prip.od.doko.scoring.ScorecardTest;

/** The result of a game as the result window shows it: the demo game of EvaluationFrame() from each party, a silent wedding from its lone player. */
class ResultPanelTest {

    @Test
    void theDemoGameGivesKontraMinusThreeAndReThree() throws Exception {
        useResources();
        GameState game = new GameState();
        Message play = new Message();
        // Setup record: the tokens from the second on are read as pairs, each parsed as a byte, so
        // a token outside -128..127 throws.
        play.parse(":DK:SVV:-128:0:-64:20:0:15:64:20");
        for (int i = 1; i < play.tokenCount(); i += 2) game.addSetup(Byte.parseByte(play.token(i)), Byte.parseByte(play.token(i + 1)));
        // The same Message object is reused for the play record shared with TableFrameTest.
        play.parse(prip.od.client.dokoclient.table.TableFrameTest.PLAY);
        for (int i = 1; i < play.tokenCount(); i += 2) game.addPlay(Byte.parseByte(play.token(i)), Byte.parseByte(play.token(i + 1)));
        String[] names = {"Spieler1", "Spieler2", "Spieler3", "Spieler4"};
        EvaluationFrame window = new EvaluationFrame(game, 0, names, 1, Integer.MAX_VALUE, 0);

        // The same game from two sides: position 0 loses 3 and position 2 wins 3, and each text is
        // the mirror of the other ("Deine Partei" against "Gegenpartei", "gefangen" against
        // "verloren").
        assertEquals(List.of("Verloren", "Deine Partei hat weniger als 90 Augen", "Deine Partei hat Kontra angesagt",
            "Fuchs gefangen im 3. Stich"), lines(new ResultPanel(window, game, new RoundTracker(game), 0, names, 0), -3));
        assertEquals(List.of("Gewonnen", "Gegenpartei hat weniger als 90 Augen", "Gegenpartei hat Kontra angesagt",
            "Fuchs verloren im 3. Stich"), lines(new ResultPanel(window, game, new RoundTracker(game), 2, names, 0), 3));
        window.dispose();
    }

    @Test
    void theLonePlayerOfASilentWeddingIsCountedAgainstThree() throws Exception {
        useResources();
        GameState game = ScorecardTest.silentWedding().getRound();
        String[] names = {"Spieler1", "Spieler2", "Spieler3", "Spieler4"};
        EvaluationFrame window = new EvaluationFrame(game, 0, names, 1, Integer.MAX_VALUE, 0);

        // position 0 lost alone: the value -3 three times, as the list counts it; each of the three wins it once
        List<String> lines = lines(new ResultPanel(window, game, new RoundTracker(game), 0, names, 0), -9);
        // Only the lone loser gets the closing "3 Gegenspieler" line; a winner with total 3, as at
        // position 1, does not.
        assertEquals("3 Gegenspieler", lines.get(lines.size() - 1));
        assertFalse(lines(new ResultPanel(window, game, new RoundTracker(game), 1, names, 0), 3).contains("3 Gegenspieler"));
        window.dispose();
    }

    private static void useResources() throws Exception {
        // Skips the test, not fails it, on a machine without a display.
        assumeFalse(GraphicsEnvironment.isHeadless(), "the result window needs a display");
        ResourceLoader resources = new ResourceLoader();
        resources.font = new Font("Arial", Font.PLAIN, 12);
        // resources is a private static field of DokoConsole, so it is set by reflection with a
        // null target.
        Field f = DokoConsole.class.getDeclaredField("resources");
        f.setAccessible(true);
        f.set(null, resources);
    }

    /** Runs the panel's steps to the end; its total must be the one given; the lines it shows. */
    private static List<String> lines(ResultPanel panel, int total) {
        // advance() is called until it returns a negative value, which marks the last step; the
        // loop body is empty on purpose.
        while (panel.advance() >= 0) {
        }
        assertEquals(total, panel.score);
        List<String> lines = new ArrayList<>();
        for (Component c : panel.getComponents())
            if (c instanceof JLabel && c.getBounds().x == 165) lines.add(((JLabel) c).getText());
        return lines;
    }
}
