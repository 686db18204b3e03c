/*
 * Shows the end-of-round evaluation for one seat as an animated panel. First a vertical bar counts
 * up to the points of the seat's party. Then a list of scoring rows is revealed one by one and
 * summed into a score. The constructor reads the party, its points and its target threshold from
 * the RoundTracker, lays out fixed-position labels in buildUi and builds the ordered ResultEntry
 * list in buildEntries. startAnimation starts a worker thread whose run loop calls advance on the
 * Swing event thread, repaints, and sleeps for any positive delay advance returns, stopping when
 * it returns a negative value. advance steps through its phases using animatedPoints, entryIndex,
 * multiplier, pointValue and blinkStep, and reports to the EvaluationFrame through onStep and
 * animationFinished.
 */
package prip.od.client.dokoclient.d;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import prip.od.doko.round.GameState;
import prip.od.doko.round.RoundTracker;
import prip.od.data.client.Currency;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.evaluation.EvaluationFrame;

/**
 * The panel is both the view and the animation state: advance writes the fields below and
 * paintComponent reads them, and the panel is also the Runnable its own animation thread executes.
 */
public class ResultPanel extends JPanel implements Runnable {

    /**
     * Queried while building the panel and again during the animation, where advance asks it for
     * the winner.
     */
    protected RoundTracker game;
    /**
     * Seat of the viewing player; the seat loops run 0 to 3 and buildEntries compares it with
     * getSoloPlayer().
     */
    protected int seat;
    /**
     * Party of the seat: 1 is handled as Re, and the constructor and buildUi treat every other
     * value as Kontra, while buildEntries tests 2 explicitly for Kontra.
     */
    protected int team;
    /**
     * Current height of the filled bar in pixels and the number drawn beside it; one point is one
     * pixel, and it rises by one per advance call up to totalPoints.
     */
    private int animatedPoints = 0;
    /**
     * animatedPoints / totalPoints, from 0 to 1, used only to blend the bar colour.
     */
    private double progress = 0;
    /**
     * Points the party needs, drawn as the green line; the constructor always overwrites this
     * start value.
     */
    private int threshold = 120;
    /**
     * Final points of the seat's party; the bar stops here.
     */
    protected int totalPoints;
    protected String[] playerNames;

    /**
     * ResultEntry items in display order, filled once by buildEntries and walked with entryIndex
     * in advance.
     */
    private Vector entries = new Vector();

    /**
     * Running score shown in scoreLabel; it holds the plain sum until the multiplier countdown
     * adds savedScore to it repeatedly.
     */
    protected int score = 0;
    /**
     * Product of the factors of all multiplier entries, counted back down to 1 at the end.
     */
    private int multiplier = 1;

    /**
     * Divisor used by pause, so a larger value shortens every delay; setSpeed keeps it between 1
     * and 20.
     */
    private int speed = 3;

    /**
     * Scale marks beside the bar, each at y = 382 - N so it lines up with bar height N;
     * highlightMilestone turns one orange when the bar reaches it.
     */
    private JLabel label30;
    private JLabel label60;
    private JLabel label90;
    private JLabel label120;
    private JLabel label150;
    private JLabel label180;
    private JLabel label210;
    private JLabel label240;
    private JLabel resultHeading;
    private JLabel ownPartyLabel;
    private JLabel teamNameLabel;
    private JLabel rePartyLabel;
    private JLabel[] rePlayerLabels;
    private JLabel kontraPartyLabel;
    private JLabel[] kontraPlayerLabels;

    private JLabel contractLabel;
    private JLabel playedLabel;
    private JLabel outcomeLabel;
    private JLabel scoreHeadingLabel;
    /**
     * Shows score as a signed integer, or the Currency-formatted amount once the per-point row has
     * been shown.
     */
    protected JLabel scoreLabel;
    /**
     * Shows "(xN)" beside the score while multiplier is not 1.
     */
    private JLabel multiplierLabel;
    /**
     * Heading of the score, hidden until the scoring phase and blinked at the very end.
     */
    private JLabel finalScoreLabel;
    private JLabel hintLabel;

    /**
     * Receives onStep for each bar point and animationFinished once the run loop ends normally.
     */
    private EvaluationFrame listener;
    /**
     * Delay from the last advance call, written on the event thread and read by run after
     * invokeAndWait returns; negative ends the loop, zero repeats at once.
     */
    private int nextStep = -1;

    /**
     * Label of the row currently being filled; null makes advance open a new row.
     */
    JLabel entryLabel;
    /**
     * Value column of that row, showing the row's running sum or product.
     */
    JLabel valueLabel;
    /**
     * Pixel height of each row, set once as 195 / countRows() and capped at 18.
     */
    int rowHeight;
    /**
     * Top of the current row; advance starts it one row above 155 so the first increment lands on
     * 155.
     */
    int rowY;

    /**
     * Delay per bar step, never reset, so the end-of-bar slow-down builds up from step to step.
     */
    int stepDelay = 20;

    /**
     * Counts the five blink frames of finalScoreLabel.
     */
    int blinkStep = 0;
    /**
     * -1000 marks that the score before the multiplier countdown has not been captured yet.
     */
    int savedScore = -1000;

    /**
     * Amount per point as passed to Currency.format; zero skips the money row, and advance sets it
     * to zero after showing that row.
     */
    int pointValue = 0;


    /**
     * Order matters: team, totalPoints and threshold are set first because buildUi reads team and
     * game, and buildEntries needs team; playerNames is indexed by seat 0 to 3.
     */
    public ResultPanel(EvaluationFrame listener, GameState state, RoundTracker game, int seat, String[] playerNames ,int pointValue) {
        this.pointValue = pointValue;
        this.listener = listener;
        this.game = game;
        this.seat = seat;
        this.playerNames = playerNames;
        this.team = game.getParty(seat);

        if (team == 1) {
            totalPoints = game.pointsOfRe();
        }
        else {
            totalPoints = game.pointsOfKontra();
        }

        if (team == 1) {
            threshold = RoundTracker.getReThreshold(game.getReAnnouncement(), game.getKontraAnnouncement());
        }
        else {
            threshold = RoundTracker.getKontraThreshold(game.getReAnnouncement(), game.getKontraAnnouncement());
        }

        // RoundTracker returns two negative codes: -1 becomes 240, the top of the bar, and -2
        // becomes 0, the bottom. advance compares threshold only after incrementing, so a
        // threshold of 0 is never met and the outcome then comes from the real winner.
        if (threshold == -1) {
            threshold = 240;
        }
        else if (threshold == -2) {
            threshold = 0;
        }

        buildUi();

        buildEntries(game);
    }


    /**
     * Fuehrt Animation durch
     */

    public void startAnimation() {
        // The new thread only sleeps between steps; every change to the panel happens in advance
        // on the event thread through invokeAndWait.
        Thread t = new Thread( this);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }


    /**
     * Blendet Hinweise aus
     */

    void hideHint() {
        // At speed 3, pause(20) is (20 / 3) * 2 = 12 ms before the hint disappears; once hidden,
        // further calls neither wait nor change anything.
        if (hintLabel.isVisible()) {
            pause(20);
            hintLabel.setVisible(false);
        }
    }


    /**
     * Erstellt die Oberflaeche.
     */

    protected void buildUi() {
        // Null layout: every child has absolute bounds in a 504 by 480 panel, and paintComponent
        // draws the bar and lines at matching fixed pixels, so moving one needs moving the other.
        setLayout(null);
        setBackground(new Color(100, 149, 237)); // CornflowerBlue
        setSize(504, 480);

        setBorder(BorderFactory.createLineBorder(Color.black));
        label30 = new JLabel("- 30 Augen");
        label30.setBounds(85, 352, 80, 15);
        label30.setFont(new Font("Arial", Font.BOLD, 11));
        add(label30);

        label60 = new JLabel("- 60 Augen");
        label60.setBounds(85, 322, 80, 15);
        label60.setFont(new Font("Arial", Font.BOLD, 11));
        add(label60);

        label90 = new JLabel("- 90 Augen");
        label90.setBounds(85, 292, 80, 15);
        label90.setFont(new Font("Arial", Font.BOLD, 11));
        add(label90);

        label120 = new JLabel("- 120 Augen");
        label120.setBounds(85, 262, 80, 15);
        label120.setFont(new Font("Arial", Font.BOLD, 11));
        add(label120);

        label150 = new JLabel("- 150 Augen");
        label150.setBounds(85, 232, 80, 15);
        label150.setFont(new Font("Arial", Font.BOLD, 11));
        add(label150);

        label180 = new JLabel("- 180 Augen");
        label180.setBounds(85, 202, 80, 15);
        label180.setFont(new Font("Arial", Font.BOLD, 11));
        add(label180);

        label210 = new JLabel("- 210 Augen");
        label210.setBounds(85, 172, 80, 15);
        label210.setFont(new Font("Arial", Font.BOLD, 11));
        add(label210);

        label240 = new JLabel("- 240 Augen");
        label240.setBounds(85, 142, 80, 15);
        label240.setFont(new Font("Arial", Font.BOLD, 11));
        add(label240);

        resultHeading = new JLabel("Ergebnis");
        resultHeading.setBounds(20, 10, 460, 80);
        // The heading uses the shared resource font scaled to 47 points.
        Font bigFont = DokoConsole.getResources().font.deriveFont(Font.PLAIN, 47f);
        resultHeading.setFont(bigFont);
        resultHeading.setHorizontalAlignment(SwingConstants.CENTER);
        add(resultHeading);

        ownPartyLabel = new JLabel("Deine Partei:");
        ownPartyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        ownPartyLabel.setBounds(10, 70, 120, 20);
        ownPartyLabel.setForeground(Color.black);
        ownPartyLabel.setFont(new Font("Arial", Font.BOLD, 12));
        add(ownPartyLabel);

        teamNameLabel = new JLabel();
        teamNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        teamNameLabel.setBounds(10, 90, 120, 20);
        teamNameLabel.setForeground(Color.black);
        teamNameLabel.setFont(new Font("Arial", Font.BOLD, 18));
        if (team == 1) {
            teamNameLabel.setText("Re");
        }
        else {
            teamNameLabel.setText("Kontra");
        }
        add(teamNameLabel);

        contractLabel = new JLabel();
        contractLabel.setHorizontalAlignment(SwingConstants.CENTER);
        contractLabel.setBounds(10, 110, 120, 20);
        contractLabel.setForeground(Color.black);
        contractLabel.setFont(new Font("Arial", Font.BOLD, 11));
        // Game type codes map to a phrase; codes 4 and 8 both show Karo, and a code not listed
        // leaves the label empty.
        if (game.getGameType() == 0)
	        contractLabel.setText("im Normalspiel");
	    else if (game.getGameType() == 1)
		    contractLabel.setText("in einer Hochzeit");
	    else if (game.getGameType() == 10)
		    contractLabel.setText("in einer stillen Hochzeit");
	    else if (game.getGameType() == 2)
		    contractLabel.setText("in einem Bubensolo");
	    else if (game.getGameType() == 3)
		    contractLabel.setText("in einem Damensolo");
	    else if (game.getGameType() == 5)
		    contractLabel.setText("in einem Farbsolo Kreuz");
	    else if (game.getGameType() == 6)
		    contractLabel.setText("in einem Farbsolo Pik");
	    else if (game.getGameType() == 7)
		    contractLabel.setText("in einem Farbsolo Herz");
	    else if (game.getGameType() == 8 || game.getGameType() == 4)
		    contractLabel.setText("in einem Farbsolo Karo");
	    else if (game.getGameType() == 9)
		    contractLabel.setText("in einem Assesolo");

        add(contractLabel);

        rePartyLabel = new JLabel("Re Partei:");
        rePartyLabel.setBounds(135, 70, 95, 15);
        rePartyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rePartyLabel.setForeground(Color.black);
        rePartyLabel.setFont(new Font("Arial", Font.BOLD, 11));
        add(rePartyLabel);

        // The array is sized by getReCount() while the loop fills it for each seat with party 1 by
        // a running index, so the two counts must agree.
        rePlayerLabels = new JLabel[game.getReCount()];
        int rePlayerCount = 0;
        // Seats are scanned in order 0 to 3, so names stack in seat order, 12 px apart from y 85.
        for (int i = 0; i < 4; ++i) {
            if (game.getParty(i) == 1) {
                int announcement = game.getAnnouncements()[i];
                rePlayerLabels[rePlayerCount] = new JLabel();
                // Announcement 0 shows the bare name; any other value appends its name from
                // GameState.
                if (announcement == 0)
                    rePlayerLabels[rePlayerCount].setText(playerNames[i]);
                else
                    rePlayerLabels[rePlayerCount].setText(playerNames[i] + " (" + GameState.kindName(announcement) + ")" );
                rePlayerLabels[rePlayerCount].setBounds(135, 85 + (12 * rePlayerCount), 95, 12);
                rePlayerLabels[rePlayerCount].setFont(new Font("Arial", Font.BOLD, 9));
                add(rePlayerLabels[rePlayerCount]);
                rePlayerCount++;
            }
        }

        kontraPartyLabel = new JLabel("Kontra Partei:");
        kontraPartyLabel.setBounds(245, 70, 95, 15);
        kontraPartyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        kontraPartyLabel.setForeground(Color.black);
        kontraPartyLabel.setFont(new Font("Arial", Font.BOLD, 11));
        add(kontraPartyLabel);

        // Same layout as the Re column, for seats with party 2, sized by getKontraCount().
        kontraPlayerLabels = new JLabel[game.getKontraCount()];
        int kontraPlayerCount = 0;
        for (int i = 0; i < 4; ++i) {
            if (game.getParty(i) == 2) {
                int announcement = game.getAnnouncements()[i];
                kontraPlayerLabels[kontraPlayerCount] = new JLabel();
                if (announcement == 0)
                    kontraPlayerLabels[kontraPlayerCount].setText(playerNames[i]);
                else
                    kontraPlayerLabels[kontraPlayerCount].setText(playerNames[i] + " (" + GameState.kindName(announcement) + ")" );
                kontraPlayerLabels[kontraPlayerCount].setBounds(245, 85 + (12 * kontraPlayerCount), 95, 12);
                kontraPlayerLabels[kontraPlayerCount].setFont(new Font("Arial", Font.BOLD, 9));
                add(kontraPlayerLabels[kontraPlayerCount]);
                kontraPlayerCount++;
            }
        }

        playedLabel = new JLabel("Du hast dieses Spiel");
        playedLabel.setBounds(345, 70, 150, 20);
        playedLabel.setHorizontalAlignment(SwingConstants.CENTER);
        playedLabel.setForeground(Color.black);
        playedLabel.setFont(new Font("Arial", Font.BOLD, 11));
        add(playedLabel);

        // Stays empty until updateOutcome fills it; its empty text is what lets only the first
        // outcome take effect.
        outcomeLabel = new JLabel("");
        outcomeLabel.setBounds(345, 90, 150, 20);
        outcomeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        outcomeLabel.setForeground(Color.black);
        outcomeLabel.setFont(new Font("Arial", Font.BOLD, 18));
        add(outcomeLabel);

        scoreHeadingLabel = new JLabel("Punktevergabe");
        scoreHeadingLabel.setBounds(155, 125, 345, 25);
        scoreHeadingLabel.setFont(new Font("Arial", Font.BOLD, 15));
        scoreHeadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(scoreHeadingLabel);

        // Empty until advance first calls setScore; setMultiplier relies on that emptiness.
        scoreLabel = new JLabel("");
        scoreLabel.setHorizontalAlignment(SwingConstants.CENTER);
        scoreLabel.setFont(new Font("Arial", Font.BOLD, 35));
        scoreLabel.setBounds(260, 355, 140, 30);
        add(scoreLabel);

        multiplierLabel = new JLabel("");
        multiplierLabel.setHorizontalAlignment(SwingConstants.CENTER);
        multiplierLabel.setFont(new Font("Arial", Font.BOLD, 30));
        multiplierLabel.setBounds(380, 355, 120, 30);
        add(multiplierLabel);

        // Created as prip.b.b.StyledLabel and held through the JLabel field.
        finalScoreLabel = new prip.b.b.StyledLabel();
        finalScoreLabel.setText("Endergebnis");
        finalScoreLabel.setFont(new Font("Arial", Font.BOLD, 15));
        finalScoreLabel.setForeground(new Color(106, 90, 205));  // SlateBlue
        finalScoreLabel.setBounds(160, 365, 95, 25);
        finalScoreLabel.setVisible(false);
        finalScoreLabel.setVerticalAlignment(SwingConstants.TOP);
        add(finalScoreLabel);

        hintLabel = new JLabel("Klicke in das Fenster f\u00fcr eine Sofortansicht.");
        hintLabel.setFont(new Font("Arial", Font.BOLD, 11));
        hintLabel.setForeground(Color.white);
        hintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hintLabel.setBounds(10, 390, 480, 11);
        hintLabel.setVisible(true);
        add(hintLabel);
    }

    /**
     * Appends entries in a fixed order: win or loss, points below 90, 60 and 30, schwarz,
     * announcements, own then opposing Absagen, points against Absagen, Kontra winning against Re,
     * Doppelkopf, foxes, Karlchen and the solo factor. winner() 1 counts as a Re win and 0 as a
     * Kontra win, and any other value adds no win or loss row. The third ResultEntry argument is
     * true for the first entry of each series (pt == 90, announcement == 3, i == 0).
     */
    private void buildEntries(RoundTracker game) {
        /**
         *   Gewonnen / Verloren
         */

        if ((game.winner() == 1 && team == 1)
        || (game.winner() == 0 && team == 2)) {
            // we won

            ResultEntry entry = new ResultEntry("Gewonnen", +1, true);
            entries.addElement(entry);
        }
        else if ((game.winner() == 1 && team == 2)
        || (game.winner() == 0 && team == 1)) {
            // we lost

            ResultEntry entry = new ResultEntry("Verloren", -1, true);
            entries.addElement(entry);
        }

        // Example: Re wins and Kontra has 50 points. 90 adds +1, 60 adds another +1, 30 adds
        // nothing, so the own view gets two entries ending at "weniger als 60".
        int[] points = {90, 60, 30};

        for (int i = 0; i < points.length; i++) {
            int pt = points[i];
            // The opponent bonus needs the opponent not to have won; only when it fails can the
            // own-party penalty apply, and that needs the own party not to have won.
            if ((team == 1 && game.winner() != 0 && game.pointsOfKontra() < pt)
            || (team == 2 && game.winner() != 1 && game.pointsOfRe() < pt)) {
                // Beim Gegner weniger als X Augen

                String desc = "Gegenpartei hat weniger als " + String.valueOf(pt) + " Augen";
                ResultEntry entry = new ResultEntry(desc, 1, (pt == 90));
                entries.addElement(entry);
            }
            else if ((team == 1 && game.winner() != 1 && game.pointsOfRe() < pt)
            || (team == 2 && game.winner() != 0 && game.pointsOfKontra() < pt)) {
                // Bei mir weniger als X Augen

                String desc = "Deine Partei hat weniger als " + String.valueOf(pt) + " Augen";
                ResultEntry entry = new ResultEntry(desc, -1, (pt == 90));
                entries.addElement(entry);
            }
        }

        // Zero tricks for a party counts as schwarz; at most one of the two entries is added.
        if ((team == 1 && game.winner() != 0 && game.getKontraTricks() == 0)
        || (team == 2 && game.winner() != 1 && game.getReTricks() == 0)) {
            // Beim Gegner schwarz

            String desc = "Gegenpartei wurde schwarz gespielt";
            ResultEntry entry = new ResultEntry(desc, 1, false);
            entries.addElement(entry);
        }
        else if ((team == 1 && game.winner() != 1 && game.getReTricks() == 0)
        || (team == 2 && game.winner() != 0 && game.getKontraTricks() == 0)) {
            // Bei mir schwarz

            String desc = "Deine Partei wurde schwarz gespielt";
            ResultEntry entry = new ResultEntry(desc, -1, false);
            entries.addElement(entry);
        }

        // Ansagen der eigenen Partei
        if (team == 1 && game.winner() == 1 && game.getReAnnouncement() >= 1) {
            // Re counts as announced from getReAnnouncement() >= 1 and Kontra from
            // getKontraAnnouncement() >= 2. Each gives +2 if the own party won and -2 if it lost,
            // once for the own announcement and once for the opponent's.
            ResultEntry entry = new ResultEntry("Deine Partei hat Re angesagt", +2, true);
            entries.addElement(entry);
        }
        else if (team == 1 && game.winner() == 0 && game.getReAnnouncement() >= 1) {
            ResultEntry entry = new ResultEntry("Deine Partei hat Re angesagt", -2, true);
            entries.addElement(entry);
        }
        else if (team == 2 && game.winner() == 0 && game.getKontraAnnouncement() >= 2) {
            ResultEntry entry = new ResultEntry("Deine Partei hat Kontra angesagt", +2, true);
            entries.addElement(entry);
        }
        else if (team == 2 && game.winner() == 1 && game.getKontraAnnouncement() >= 2) {
            ResultEntry entry = new ResultEntry("Deine Partei hat Kontra angesagt", -2, true);
            entries.addElement(entry);
        }
        if (team == 1 && game.winner() == 0 && game.getKontraAnnouncement() >= 2) {
            ResultEntry entry = new ResultEntry("Gegenpartei hat Kontra angesagt", -2, true);
            entries.addElement(entry);
        }
        else if (team == 1 && game.winner() == 1 && game.getKontraAnnouncement() >= 2) {
            ResultEntry entry = new ResultEntry("Gegenpartei hat Kontra angesagt", +2, true);
            entries.addElement(entry);
        }
        else if (team == 2 && game.winner() == 1 && game.getReAnnouncement() >= 1) {
            ResultEntry entry = new ResultEntry("Gegenpartei hat Re angesagt", -2, true);
            entries.addElement(entry);
        }
        else if (team == 2 && game.winner() == 0 && game.getReAnnouncement() >= 1) {
            ResultEntry entry = new ResultEntry("Gegenpartei hat Re angesagt", +2, true);
            entries.addElement(entry);
        }


        // Levels 3 to 6 give (6 - level) * 30, so Keine 90, 60, 30 and 0, and every level up to
        // the announced one adds 1. Example: Re announced level 5 and won, so levels 3, 4 and 5
        // each add +1, ending at "Keine 30".
        for (int announcement = 3; announcement <= 6; ++announcement) {
            if (team == 1 && game.winner() == 1 && game.getReAnnouncement() >= announcement) {
                String desc = "Deine Partei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 1 && game.winner() == 0 && game.getReAnnouncement() >= announcement) {
                String desc = "Deine Partei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 2 && game.winner() == 0 && game.getKontraAnnouncement() >= announcement) {
                String desc = "Deine Partei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 2 && game.winner() == 1 && game.getKontraAnnouncement() >= announcement) {
                String desc = "Deine Partei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                entries.addElement(entry);
            }
        }


        // Mirror of the loop above for the opponent's announcement, with the signs decided by who
        // won.
        for (int announcement = 3; announcement <= 6; ++announcement) {
            if (team == 1 && game.winner() == 0 && game.getKontraAnnouncement() >= announcement) {
                String desc = "Gegenpartei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 1 && game.winner() == 1 && game.getKontraAnnouncement() >= announcement) {
                String desc = "Gegenpartei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 2 && game.winner() == 1 && game.getReAnnouncement() >= announcement) {
                String desc = "Gegenpartei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                entries.addElement(entry);
            }
            else if (team == 2 && game.winner() == 0 && game.getReAnnouncement() >= announcement) {
                String desc = "Gegenpartei hat Keine " + String.valueOf((6 - announcement) * 30) + " abgesagt";
                ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                entries.addElement(entry);
            }
        }


        /**
         *   Augen gegen Absagen der Gegenpartei
         */

        for (int announcement = 3; announcement <= 6; ++announcement) {
            // pointsRequired is (7 - level) * 30, giving 120, 90, 60 and 30 against Keine 90, 60,
            // 30 and 0. Example: Kontra announced level 4 and Re has 95 points while Kontra did
            // not win. For Re, level 3 needs 120 and fails, and level 4 needs 90 and adds "90
            // Augen gegen K60" with +1.
            int pointsRequired = (7 - announcement) * 30;
            if (team == 1) {
                // check for my betrag

                if (game.winner() != 0
                && game.pointsOfRe() >= pointsRequired
                && game.getKontraAnnouncement() >= announcement) {
                    String desc = "Deine Partei hat " + String.valueOf(pointsRequired) + " Augen gegen K" + String.valueOf((6 - announcement) * 30);
                    ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                    entries.addElement(entry);
                }

                // check for theirs

                if (game.winner() != 1
                && game.pointsOfKontra() >= pointsRequired
                && game.getReAnnouncement() >= announcement) {
                    String desc = "Gegenpartei hat " + String.valueOf(pointsRequired) + " Augen gegen K" + String.valueOf((6 - announcement) * 30);
                    ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                    entries.addElement(entry);
                }
            }
            else {
                // check for theirs

                if (game.winner() != 0
                && game.pointsOfRe() >= pointsRequired
                && game.getKontraAnnouncement() >= announcement) {
                    String desc = "Gegenpartei hat " + String.valueOf(pointsRequired) + " Augen gegen K" + String.valueOf((6 - announcement) * 30);
                    ResultEntry entry = new ResultEntry(desc, -1, (announcement == 3));
                    entries.addElement(entry);
                }

                // check for my betrag

                if (game.winner() != 1
                && game.pointsOfKontra() >= pointsRequired
                && game.getReAnnouncement() >= announcement) {
                    String desc = "Deine Partei hat " + String.valueOf(pointsRequired) + " Augen gegen K" + String.valueOf((6 - announcement) * 30);
                    ResultEntry entry = new ResultEntry(desc, +1, (announcement == 3));
                    entries.addElement(entry);
                }
            }
        }



        /**
         *   Re gegen Kontra
         */

	    if (game.isKontraWinAgainstRe() && team == 1) {
            // Worth 1 to whichever side Kontra is: -1 for a Re seat, +1 for a Kontra seat.
            ResultEntry entry = new ResultEntry("Gegenpartei hat gegen Re gewonnen", -1, true);
            entries.addElement(entry);
        }
        else if (game.isKontraWinAgainstRe() && team == 2) {
            ResultEntry entry = new ResultEntry("Deine Partei hat gegen Re gewonnen", +1, true);
            entries.addElement(entry);
        }

        /**
         *   Doppelkopf der Re-Partei
         */

        int[] dokoTricks = game.getReDoppelkopfTricks();
        // Trick indices are zero-based and shown plus one; entry i lists tricks 0 to i, so the
        // text grows. Example: {2, 7} gives "im 3. Stich" and then "im 3, 8. Stich", each worth
        // one point.
        for (int i = 0; i < dokoTricks.length; i++) {
            if (team == 1) {
                String desc = "Doppelkopf eigene Partei im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(dokoTricks[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, +1, (i == 0));
                entries.addElement(entry);
            }
            else {
                String desc = "Doppelkopf der Gegenpartei im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(dokoTricks[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, -1, (i == 0));
                entries.addElement(entry);
            }
        }

        /**
         *   Doppelkopf der Kontra-Partei
         */

        int[] dokoOpp = game.getKontraDoppelkopfTricks();
        // Kontra's Doppelkopf tricks, listed the same way with the signs swapped.
        for (int i = 0; i < dokoOpp.length; i++) {
            if (team == 1) {
                String desc = "Doppelkopf der Gegenpartei im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(dokoOpp[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, -1, (i == 0));
                entries.addElement(entry);
            }
            else {
                String desc = "Doppelkopf eigene Partei im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(dokoOpp[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, +1, (i == 0));
                entries.addElement(entry);
            }
        }

        /**
         *   Von der Re-Partei gefangene Fuechse
         */

        int[] foxes = game.getReFoxTricks();
        // Foxes caught by Re count for a Re seat and against a Kontra seat, listed like the
        // Doppelkopf tricks.
        for (int i = 0; i < foxes.length; i++) {
            if (team == 1) {
                String desc = "Fuchs gefangen im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(foxes[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, +1, (i == 0));
                entries.addElement(entry);
            }
            else {
                String desc = "Fuchs verloren im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(foxes[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, -1, (i == 0));
                entries.addElement(entry);
            }
        }

        /**
         *   Von der Kontra-Partei gefangene Fuechse
         */

        int[] foxesOpp = game.getKontraFoxTricks();
        // Foxes caught by Kontra, with the signs swapped.
        for (int i = 0; i < foxesOpp.length; i++) {
            if (team == 1) {
                String desc = "Fuchs verloren im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(foxesOpp[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, -1, (i == 0));
                entries.addElement(entry);
            }
            else {
                String desc = "Fuchs gefangen im ";
                for (int j = 0; j <= i; j++) {
                    desc += String.valueOf(foxesOpp[j] + 1);
                    if (j != i)
                        desc += ", ";
                }
                desc += ". Stich";

                ResultEntry entry = new ResultEntry(desc, +1, (i == 0));
                entries.addElement(entry);
            }
        }

        /**
         *   Karlchen
         */

        if (game.getKarlchenResult() == 1) {
            // Karlchen der Re-Partei

            if (team == 1) {
                // getKarlchenResult() 1 is handled as Re's Karlchen and 2 as Kontra's; other
                // values add nothing.
                ResultEntry entry = new ResultEntry("Karlchen Deiner Partei macht letzten Stich", +1, true);
                entries.addElement(entry);
            }
            else {
                ResultEntry entry = new ResultEntry("Karlchen der Gegenpartei macht letzten Stich", -1, true);
                entries.addElement(entry);
            }
        }
        else if (game.getKarlchenResult() == 2) {
            // Karlchen der Kontra-Partei

            if (team == 1) {
                ResultEntry entry = new ResultEntry("Karlchen der Gegenpartei macht letzten Stich", -1, true);
                entries.addElement(entry);
            }
            else {
                ResultEntry entry = new ResultEntry("Karlchen Deiner Partei macht letzten Stich", +1, true);
                entries.addElement(entry);
            }
        }

        /**
         *   Solo: drei Gegenspieler
         */

        if (game.getSoloPlayer() == seat) {
            // Added only in the solo player's own view: value 0 and, through setFactor, factor 3.
            // advance applies getFactor() to multiplier for entries whose isMultiplier() is true.
            ResultEntry entry = new ResultEntry("3 Gegenspieler", 0, true);
            entry.setFactor(3);
            entries.addElement(entry);
        }
    }

    /**
     * Paints this component
     * @param g the graphics context
     */

    @Override
    public void paintComponent(Graphics g) {
        // setRenderingHints replaces the context's hints with text antialiasing alone, before
        // super.paintComponent and every draw below.
        Graphics2D g2 = (Graphics2D)g;
        RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHints(rh);

        super.paintComponent(g);

        // Background image drawn at y 10, under the bar and lines.
        g2.drawImage(DokoConsole.getResources().getImage("iAuswertungBG"), 0, 10, this);

        g2.setColor(Color.blue);
        // Outline spans y 150 to 390, 240 px for the 240 possible points.
        g2.drawRect(40, 150, 40, 240);

        // Colour blends from red at progress 0 to blue at 1; at 0.5 redness is 127, giving (128,
        // 0, 127).
        int redness = (int)(255 * progress);
        g2.setColor(new Color(255 - redness, 0, redness));
        // The fill grows upward from the bottom edge at 390: its top is 390 - animatedPoints.
        g2.fillRect(40, 150 - animatedPoints + 240, 40, animatedPoints);

        String animStr = String.valueOf(animatedPoints);
        g2.setColor(Color.black);
        g2.setFont(new Font("Arial", Font.BOLD, 20));
        FontMetrics fm = g2.getFontMetrics();
        int animWidth = fm.stringWidth(animStr);
        // Below 210 the number's baseline is 385 - animatedPoints, 5 px above the fill. From 210
        // up it stays at 175, the value 210 would give, so it never jumps.
        if (animatedPoints >= 210)
            g2.drawString(String.valueOf(animatedPoints), 60 - animWidth / 2, 175);

        else
            g2.drawString(String.valueOf(animatedPoints),
                60 - animWidth / 2, 385 - animatedPoints);

        g2.setColor(Color.green);
        // The green line and its number sit at 390 - threshold; 240 puts them on the top edge and
        // 0 on the bottom.
        g2.drawLine(15, 390 - threshold, 60, 390 - threshold);
        g2.setFont(new Font("Arial", Font.BOLD, 12));
        g2.setColor(Color.black);
        g2.drawString(String.valueOf(threshold), 15, 388 - threshold);

        g2.setColor(Color.black);
        // Separator below the heading area.
        g2.drawLine(15, 60, 470, 60);

        // These two lines bracket the 195 px strip from 155 to 350 that the scoring rows fill.
        g2.drawLine(240, 150, 405, 150);
        g2.drawLine(240, 350, 405, 350);

    }

    int runningValue = 0;

    /**
     * Runs the animation loop until all steps are done.
     */

    @Override
    public void run() {

        // Reports once, on exactly the 2000th pass, without stopping the loop.
        int safetyCounter = 0;

        while (true) {
            if (++safetyCounter == 2000) {
                DokoConsole.getInstance().reportError("pnlErgebnis loop", null);
            }

            try {
                // advance runs on the event thread while this thread waits; if anything is thrown,
                // the error is reported and run returns without calling animationFinished.
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        nextStep = advance();
                    }
                });
            }
            catch (Exception e) {
                DokoConsole.getInstance().reportError("pnlErgebnis", e);
                return;
            }
            repaint();

            // Positive delays sleep through pause, zero loops again at once, and a negative value
            // ends the loop.
            if (nextStep > 0) {
                pause(nextStep);
            }

            if (nextStep < 0) {
                break;
            }
        }

        // Reached only when advance returned a negative delay.
        listener.animationFinished();
    }

    /**
     * -1 before the scoring phase has been set up; then the index of the next entry, and
     * entries.size() once all entries are shown.
     */
    private int entryIndex = -1;

    /**
     * Advances the animation by one step
     * @return delay, or -1 when finished
     */

    public int advance() {
        // Bar phase: each call adds one point while the bar is below totalPoints; with totalPoints
        // 0 this phase is skipped.
        if (animatedPoints < totalPoints) {
            animatedPoints++;
            highlightMilestone();

            // Has effect only while no outcome is shown yet, so reaching the threshold fixes
            // "Gewonnen" and the later call with the real winner leaves it.
            if (animatedPoints == threshold) {
                updateOutcome(true);
                DokoConsole.getResources().playSound("aFuchs");
            }

            // listener gets every intermediate value, from 1 up to totalPoints.
            listener.onStep(animatedPoints);
            progress = animatedPoints / (double)totalPoints;

            // Slow down when fewer than 30 points to go
            int togo = totalPoints - animatedPoints;
            // Example with totalPoints 150 and stepDelay 20: at 121 points togo is 29 and the
            // delay becomes 21; at 122 it becomes 23. After the last step it has grown by 1 + 2 +
            // ... + 30 = 465 to 485, which pause turns into 322 ms at speed 3.
            if (togo < 30) {
                stepDelay += 30 - togo;
            }

            return stepDelay;
        }
        else {
            // Animated points to max

            if (entryIndex == -1) {
                // Scoring setup, run once: the outcome is set from winner() unless it was fixed at
                // the threshold, row height is fixed, and the score shows 0.
                updateOutcome((game.winner() == 1 && team == 1)
                || (game.winner() == 0 && team == 2));

                // Example: 13 rows give 195 / 13 = 15 px each, filling 155 to 350 exactly; 5 rows
                // would give 39 and are capped to 18.
                rowHeight = 195 / countRows();
                if (rowHeight > 18)
                    rowHeight = 18;

                rowY = 155 - rowHeight;

                setScore(0);
                finalScoreLabel.setVisible(true);
                entryIndex++;
                return 1000;
            }
            else if (entryIndex < entries.size()) {
                ResultEntry entry = (ResultEntry)entries.elementAt(entryIndex);

                // Only entries whose startsGroup() is true open a new row; the others continue the
                // current one.
                if (entry.startsGroup()) {
                    entryLabel = null;
                }

                // entryLabel is still null at the first entry, so that entry always opens a row.
                if (entryLabel == null) {
                    rowY += rowHeight;

                    entryLabel = new JLabel(entry.getText());
                    entryLabel.setFont(new Font("Arial", Font.BOLD, rowHeight - 5));
                    entryLabel.setBounds(165, rowY, 250, rowHeight);
                    add(entryLabel);
                    // Like pause(500) below, this sleeps inside advance and so holds the event
                    // thread for its length.
                    pause(300);

                    Color valueColor = Color.black;

                    if (!entry.isMultiplier()) {
                        // A new row starts runningValue afresh; a value of 0 or less is shown red
                        // with no plus sign.
                        runningValue = entry.getValue();

                        if (entry.getValue() > 0) {
                            valueColor = Color.green;
                            valueLabel = new JLabel("+" + String.valueOf(entry.getValue()));
                        }
                        else {
                            valueColor = Color.red;
                            valueLabel = new JLabel(String.valueOf(entry.getValue()));
                        }
                    }
                    else {
                        runningValue = entry.getFactor();
                        valueLabel = new JLabel("x" + String.valueOf(entry.getFactor()));
                        valueColor = new Color(255, 215, 0);
                    }

                    valueLabel.setFont(new Font("Arial", Font.BOLD, rowHeight - 3));
                    valueLabel.setForeground(valueColor);
                    valueLabel.setBounds(440, rowY, 60, rowHeight);
                    valueLabel.setVerticalAlignment(SwingConstants.CENTER);
                    add(valueLabel);
                }
                else {
                    // Continuing a row replaces its text, blanks the value, then shows the row's
                    // running sum or product. Example: +1 then +1 shows "+1" and then "+2".
                    entryLabel.setText(entry.getText());
                    valueLabel.setText("");
                    pause(500);

                    if (!entry.isMultiplier()) {
                        runningValue += entry.getValue();

                        if (runningValue > 0)
                            valueLabel.setText("+" + String.valueOf(runningValue));
                        else
                            valueLabel.setText(String.valueOf(runningValue));
                    }
                    else {
                        runningValue *= entry.getFactor();
                        valueLabel.setText("x" + String.valueOf(runningValue));

                    }
                }

                // Apart from the row display, each value adds to score and each factor multiplies
                // multiplier.
                if (!entry.isMultiplier()) {
                    setScore(score + entry.getValue());
                }
                else {
                    setMultiplier(multiplier * entry.getFactor());
                }
                entryIndex++;

                return 1000;
            }
            else {
                // Captures the summed score once, before any countdown step changes it.
                if (savedScore == -1000) {
                    savedScore = score;
                }

                // Example: score 4 and multiplier 3 give score 8 with multiplier 2, then score 12
                // with multiplier 1. The delays are 15 * (30 - 3) = 405 and then 15 * 28 = 420.
                if (multiplier > 1) {

                    // Count down multiplier
                    int delay = 30 - multiplier;
                    // Large multipliers clamp the delay at 0, so run loops without sleeping.
                    if (delay < 0)
                        delay = 0;

                    setScore(score + savedScore);
                    setMultiplier(multiplier - 1);

                    return 15 * delay;
                }
                else {
                    // Runs at most once because pointValue is cleared afterwards. It adds a row
                    // below the last entry and replaces the score text with score * pointValue,
                    // formatted by Currency.
                    if (pointValue != 0) {
                        // Wert pro Punkt

                        rowY += rowHeight;

                        entryLabel = new JLabel(Currency.format(pointValue, true) + " pro Punkt");
                        entryLabel.setFont(new Font("Arial", Font.BOLD, rowHeight - 5));
                        entryLabel.setBounds(165, rowY, 250, rowHeight);
                        add(entryLabel);
                        pause(300);

                        Color valueColor = new Color(255, 215, 0);
                        // Shows pointValue * 0.05 as a double; 20 shows "x1.0".
                        valueLabel = new JLabel("x" + String.valueOf(pointValue * 0.05));

                        valueLabel.setFont(new Font("Arial", Font.BOLD, rowHeight - 3));
                        valueLabel.setForeground(valueColor);
                        valueLabel.setBounds(440, rowY, 60, rowHeight);
                        valueLabel.setVerticalAlignment(SwingConstants.CENTER);
                        add(valueLabel);

                        // showAmount only rewrites scoreLabel; score keeps its point value.
                        showAmount(score * pointValue);
                        pointValue = 0;
                        return 1000;
                    }

                    // Frames 0, 2 and 4 are dark blue; frames 1 and 3 are light with blue 200 and
                    // 100. Each frame lasts 100 pause steps, and the sixth call ends the
                    // animation.
                    if (blinkStep < 5) {
                        if (blinkStep == 0 || blinkStep == 2 || blinkStep == 4) {
                            finalScoreLabel.setForeground(new Color(0, 0, 205));
                        }
                        else {
                            finalScoreLabel.setForeground(new Color(135, 206, 250 - (blinkStep * 50)));
                        }
                        blinkStep++;
                        return 100;
                    }
                    else {
                        finalScoreLabel.setForeground(new Color(0, 0, 205));
                        return -1;	// Finished
                    }
                }
            }
        }
    }

    /**
     * Only exact multiples of 30 from 30 to 240 match; because the bar rises one point per call,
     * each is hit at most once.
     */
    private void highlightMilestone() {
        JLabel  tmpLabel = null;

        if (animatedPoints == 30)       tmpLabel = label30;
        else if (animatedPoints == 60)  tmpLabel = label60;
        else if (animatedPoints == 90)  tmpLabel = label90;
        else if (animatedPoints == 120) tmpLabel = label120;
        else if (animatedPoints == 150) tmpLabel = label150;
        else if (animatedPoints == 180) tmpLabel = label180;
        else if (animatedPoints == 210) tmpLabel = label210;
        else if (animatedPoints == 240) tmpLabel = label240;
        else return;

        tmpLabel.setForeground(Color.orange);
        tmpLabel.setFont(new Font("Arial", Font.BOLD, 12));

        // Each highlighted mark plays the resource sound aBeep once.
        DokoConsole.getResources().playSound("aBeep");
    }


    /**
     * Converts steps to milliseconds as (steps / speed) * 2 with integer division: at speed 3,
     * pause(1000) is 333 * 2 = 666 ms and pause(2) is 0.
     */
    private void pause(int steps) {
        int ms = (steps / speed) * 2;
        try {
            // An interrupt only ends the sleep early; the animation carries on.
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * Non-empty outcome text means an outcome is already set, so only the first call takes effect.
     */
    private void updateOutcome(boolean win) {
        if (outcomeLabel.getText().length() > 0) {
            return;
        }

        if (win) {
            outcomeLabel.setText("Gewonnen");
            outcomeLabel.setForeground(Color.green);
        }
        else {
            outcomeLabel.setText("Verloren");
            outcomeLabel.setForeground(Color.red);
        }
    }

    /**
     * Updates the total score
     * @param score
     */

    protected void setScore(int score) {
        // A lower score plays aPlip and a higher one aPlop; an equal score, such as the first
        // setScore(0) from the field's start value 0, plays nothing.
        if (score < this.score)
            DokoConsole.getResources().playSound("aPlip");
        else if (score > this.score)
            DokoConsole.getResources().playSound("aPlop");

        this.score = score;

        String scoreStr = String.valueOf(score);
        // Positive scores get a leading "+" and light green, negative red, zero black.
        if (score > 0) {
            scoreLabel.setForeground(new Color(124, 252, 0));
            scoreStr = "+" + scoreStr;
        }
        else if (score < 0) {
            scoreLabel.setForeground(Color.red);
        }
        else {
            scoreLabel.setForeground(Color.black);
        }

        scoreLabel.setText(scoreStr);
    }


    /**
     * Same colouring as setScore, but formats with Currency and neither plays a sound nor changes
     * the score field.
     */
    protected void showAmount(int score) {
        String scoreStr = Currency.format(score, true);

        if (score > 0) {
            scoreLabel.setForeground(new Color(124, 252, 0));
            scoreStr = "+" + scoreStr;
        }
        else if (score < 0) {
            scoreLabel.setForeground(Color.red);
        }
        else {
            scoreLabel.setForeground(Color.black);
        }

        scoreLabel.setText(scoreStr);
    }

    /**
     * Sets multiplier
     * @param mult
     */

    private void setMultiplier(int mult) {
        // If no score has been shown yet, setScore(score) fills scoreLabel first, so the
        // multiplier never appears beside an empty score.
        if (scoreLabel.getText().length() == 0) {
            setScore(score);
        }

        multiplier = mult;

        // A multiplier of 1 clears the label.
        if (mult != 1)
            multiplierLabel.setText("(x" + String.valueOf(mult) + ")");
        else
            multiplierLabel.setText("");
    }

    /**
     * Returns how many entries start a new row
     * @return
     */

    private int countRows() {
        // Counts entries whose startsGroup() is true; advance uses this only to size rowHeight.
        int result = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (((ResultEntry)entries.elementAt(i)).startsGroup())
                result++;
        }
        return result;
    }

    /**
     * Returns speed
     * @return 1 <= speed <= 20
     */

    private int getSpeed() {
        // Starts at the field's value of 3.
        return speed;
    }

    /**
     * Sets speed
     * @param s 1 <= speed <= 20
     */

    private void setSpeed(int s) {
        // Out-of-range values are ignored, not clamped; keeping speed at least 1 keeps pause from
        // dividing by zero.
        if (s < 1 || s > 20)
            return;

        speed = s;
    }

}
