/*
 * Shows a finished round in a window, with a ResultPanel in the middle and four CardStackPanel
 * strips around it holding each seat's sorted hand. The full constructor either builds the window
 * at once or, for a nonzero delay, starts a one-shot Swing Timer whose actionPerformed runs
 * initialize later. initialize creates the RoundTracker, sorts the hands, creates the result
 * panel, lays out and places the window, puts trick-point badges on cards, starts the result
 * animation and uncovers all cards. Mouse presses advance the result panel. Closing disposes the
 * frame and stores its position in a static field, so the next frame opens at the same spot.
 */
package prip.od.client.dokoclient.evaluation;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.common.core.NumberUtil;
import prip.common.msg.Message;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.d.ResultPanel;
import prip.od.doko.round.Calc;
import prip.od.doko.round.GameState;
import prip.od.doko.round.RoundAnalysis;
import prip.od.doko.round.RoundTracker;

public class EvaluationFrame extends JFrame implements MouseListener, WindowListener, ActionListener
{
    /**
     * Indexed by slot relative to startPlayer, not by seat; panelFor converts a seat to its slot.
     */
    private CardStackPanel              cardStackPanels[] = new CardStackPanel[4];
    private JLabel                      players[];
    ResultPanel                         resultPanel;
    protected CardStack                 hands[];
    int                                 gameNumber;
    private String                      playerNames[];
    private int                         startPlayer;
    private RoundTracker                rt;
    private GameState                   gm;
    /**
     * Number of cards uncovered so far by playNextCard; it yields both the trick counter and the
     * position within the trick.
     */
    private int                         cardStackPlaced = 0;
    /**
     * Seat order from RoundAnalysis, where entry i is paired with trick i+1.
     */
    private int                         players_placed[];
    private int                         pointValue = 0;
    /**
     * Shared by all frames: set when a frame closes and read by centerWindow of the next one.
     */
    protected static Point              location = null;

    /**
     * Builds a frame from fixed setup and play messages, fixed seat names and a fixed game number,
     * then shows it immediately.
     */
    public EvaluationFrame()
    {
        Message msg = new Message();
        String[] players = { "Spieler1", "Spieler2", "Spieler3", "Spieler4" };
        msg.parse(":DK:SVV:-128:0:-64:20:0:15:64:20");
        Message msg2 = new Message();
        msg2.parse(":DK:SVA:32:0:-16:20:-58:20:-30:25:-12:20:0:0:-126:15:-22:5:-22:28:-6:24:-32:20:32:0:-6:22:-26:20:-8:22:-30:21:16:0:-54:22:-56:20:-64:20:-64:5:16:0:-48:20:-46:20:-38:20:-48:9:48:0:-12:20:-44:13:-28:20:-60:20:32:0:-8:22:-60:20:-10:14:-44:21:0:0:-16:27:-10:20:-42:20:-14:20:32:0:-42:22:-24:20:-28:8:-26:21:32:0:-58:20:-54:28:-62:7:-14:30:32:0:-62:21:-38:20:-24:10:-56:21:32:0:-46:20:-40:20:-32:2:-40:21");
        GameState gm = new GameState();
        // Token 0 is skipped and the remaining tokens are read in pairs of bytes. Setup pairs go
        // to addSetup and play pairs to addPlay.
        for (int i = 1; i < msg.tokenCount(); i += 2)
            gm.addSetup(Byte.parseByte(msg.token(i)), Byte.parseByte(msg.token(i+1)));
        for (int i = 1; i < msg2.tokenCount(); i += 2)
            gm.addPlay(Byte.parseByte(msg2.token(i)), Byte.parseByte(msg2.token(i+1)));

        this.gm = gm;
        gameNumber = 1234567;
        startPlayer = 0;
        playerNames = players;
        initialize();
    }

    public EvaluationFrame(GameState gm, int startPlayer, String[] players, int gameNumber, int delay, int pointValue)
    {
        this.gm = gm;
        this.startPlayer = startPlayer;
        playerNames = players;
        this.gameNumber = gameNumber;
        this.pointValue = pointValue;
        // With a nonzero delay the frame is not shown until the timer fires on the event thread.
        if (delay == 0)
            initialize();
        else
        {
            Timer animationTimer = new Timer(delay, this);
            animationTimer.setRepeats(false);
            animationTimer.start();
        }
    }

    private void initialize()
    {
        rt = new RoundTracker(gm);
        hands = gm.allHands();
        for (int i = 0; i < 4; i++)
        {
            // Sort order 1 selects the alternative sort and any other value the standard one. Both
            // need the game type, so rt must exist first.
            if (DokoConsole.getInstance().getSettingsFrame().getSortOrder() == 1)
                hands[i] = Calc.sortAlternative(hands[i], rt.getGameType());
            else
                hands[i] = Calc.sortStandard(hands[i], rt.getGameType());
        }
        // A frame's insets are only known once it is displayable, and buildLayout adds them to the
        // window size.
        setVisible(true);
        this.addMouseListener(this);
        this.addWindowListener(this);
        // Must exist before buildLayout, which sizes and places everything from the result panel's
        // size. placeResults in turn needs the card panels that buildLayout creates.
        resultPanel = new ResultPanel(this, gm, rt, startPlayer, playerNames, pointValue);
        buildLayout();
        // centerWindow reads getSize, so it must follow the setSize in buildLayout.
        centerWindow();
        
        placeResults();

        resultPanel.startAnimation();
        
        // All four strips are uncovered at once, and the badges set by placeResults appear with
        // this repaint.
        for (int i = 0; i < 4; i++)
        {
            cardStackPanels[i].revealAll();
            cardStackPanels[i].repaint();
        }
        
        setVisible(true);
    }
    
    private void placeResults()
    {
        RoundAnalysis ra = new RoundAnalysis(gm);
        players_placed = ra.seatOrder();
        int r;
        for (int i=0;i<players_placed.length;i++)
        {
            CardStackPanel csp = panelFor(players_placed[i]);
            CardStack trick_cards = gm.trickCards(i+1);
            int trick_points = Calc.cardPoints(trick_cards);
            // r is the position within trick i+1 of the card played by seat players_placed[i], and
            // the +4 keeps the difference nonnegative. For example, if the trick was led by seat 3
            // and the seat is 1, then (1-3+4)%4 = 2 selects the third card. That card in that
            // seat's strip gets the trick's point total.
            r = (players_placed[i] - gm.trickSeat(i+1) + 4) % 4;
            csp.setTrickPoints(trick_cards.get(r), trick_points);
        }
    }

    void buildLayout()
    {
        // Closing is handled in windowClosing, which disposes the frame; windowClosed then records
        // the location.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setIconImage(DokoConsole.getResources().getImage("iWindowIcon"));

        getContentPane().setLayout(null);
        setResizable(false);
        setTitle("Auswertung Spiel #" + NumberUtil.format(gameNumber));

        int gap = 15;
        // Height is the result panel plus a card strip above and below, the frame borders and a gap
        // at top and bottom. Width follows the same pattern with the vertical strips at left and
        // right.
        int h = resultPanel.getSize().height + 2*CardStackPanel.horizontalCardSize.height + getInsets().top + getInsets().bottom + 2 * gap;
        int w = resultPanel.getSize().width + 2*CardStackPanel.verticalCardSize.width + 2 * gap + getInsets().left + getInsets().right;

        setSize(w, h);

        Container container = getContentPane();
        container.setBackground(new Color(100, 149, 237));

        // The result panel sits just right of the left strip and just below the top strip.
        resultPanel.setLocation(gap + CardStackPanel.verticalCardSize.width, gap + CardStackPanel.horizontalCardSize.height);
        container.add(resultPanel);

        players = new JLabel[4];
        // Slots run clockwise from startPlayer: 0 below the result panel, 1 left, 2 top, 3 right.
        int r = startPlayer;

        cardStackPanels[0] = new CardStackPanel(hands[r], true, true);
        cardStackPanels[0].setLocation(resultPanel.getLocation().x, resultPanel.getLocation().y + resultPanel.getSize().height);
        container.add(cardStackPanels[0]);
        players[0] = new JLabel();
        players[0].setHorizontalAlignment(SwingConstants.LEFT);
        players[0].setVerticalAlignment(SwingConstants.BOTTOM);
        players[0].setFont(new Font("Arial", Font.BOLD, 10));
        players[0].setText(playerNames[r]);
        // Each name label fills one 50 by 45 corner cell left free by the strips; this one is the
        // bottom-right corner.
        players[0].setBounds(resultPanel.getLocation().x + resultPanel.getSize().width, 
                resultPanel.getLocation().y + resultPanel.getSize().height, CardStackPanel.verticalCardSize.width, CardStackPanel.horizontalCardSize.height);
        container.add(players[0]);

        r = (startPlayer + 1) % 4;

        cardStackPanels[1] = new CardStackPanel(hands[r], false, true);
        cardStackPanels[1].setLocation(gap, CardStackPanel.horizontalCardSize.height + gap);
        container.add(cardStackPanels[1]);
        players[1] = new JLabel();
        players[1].setHorizontalAlignment(SwingConstants.LEFT);
        players[1].setVerticalAlignment(SwingConstants.TOP);
        players[1].setFont(new Font("Arial", Font.BOLD, 10));
        players[1].setText(playerNames[r]);
        // Bottom-left corner, below the left strip.
        players[1].setBounds(gap, resultPanel.getLocation().y + resultPanel.getSize().height, CardStackPanel.verticalCardSize.width, CardStackPanel.horizontalCardSize.height);
        container.add(players[1]);

        r = (startPlayer + 2) % 4;

        cardStackPanels[2] = new CardStackPanel(hands[r], true, true);
        cardStackPanels[2].setLocation(CardStackPanel.verticalCardSize.width + gap, gap);
        container.add(cardStackPanels[2]);
        players[2] = new JLabel();
        players[2].setHorizontalAlignment(SwingConstants.RIGHT);
        players[2].setVerticalAlignment(SwingConstants.TOP);
        players[2].setFont(new Font("Arial", Font.BOLD, 10));
        players[2].setText(playerNames[r]);
        // Top-left corner, before the top strip.
        players[2].setBounds(gap, gap, CardStackPanel.verticalCardSize.width, CardStackPanel.horizontalCardSize.height);
        container.add(players[2]);

        r = (startPlayer + 3) % 4;

        // leftSide false makes this strip crop the card images from their right part.
        cardStackPanels[3] = new CardStackPanel(hands[r], false, false);
        cardStackPanels[3].setLocation(resultPanel.getLocation().x + resultPanel.getSize().width, resultPanel.getLocation().y);
        container.add(cardStackPanels[3]);
        players[3] = new JLabel();
        players[3].setHorizontalAlignment(SwingConstants.RIGHT);
        players[3].setVerticalAlignment(SwingConstants.BOTTOM);
        players[3].setFont(new Font("Arial", Font.BOLD, 10));
        players[3].setText(playerNames[r]);
        // Top-right corner, above the right strip.
        players[3].setBounds(resultPanel.getLocation().x + resultPanel.getSize().width, gap, CardStackPanel.verticalCardSize.width, CardStackPanel.horizontalCardSize.height);
        container.add(players[3]);
    }

    void centerWindow()
    {
        if (location != null)
        	setLocation(location);
        else
        {
        	// Only the first frame is centred on the screen; later frames reuse the saved
        	// location.
        	int x = (getToolkit().getScreenSize().width / 2) - (getSize().width / 2);
        	int y = (getToolkit().getScreenSize().height / 2) - (getSize().height / 2);
        	setLocation(x, y);
        }
    }

    public void onStep(int points)
    {
    	;
    }

    public void animationFinished()
    {
    	;
    }
    
    // Reveals the next card of the trick that belongs to the current placing step
    private void playNextCard()
    {
        // Worked example: with cardStackPlaced 9, c = 3 and r = 1. The loop finds the third entry
        // in players_placed whose party equals startPlayer's party, takes the second card of that
        // trick, and uncovers it in the strip of seat (leader+1)%4. If no such entry exists,
        // nothing is uncovered or counted, but the sound still plays.
        int c = cardStackPlaced / 4 + 1;
        int r = cardStackPlaced % 4;
        int partyCount = 0;
        for (int i = 0; i < players_placed.length; i++)
        {
            if (rt.getParty(players_placed[i]) == rt.getParty(startPlayer))
                partyCount++;
            if (partyCount == c)
            {
                Card card = gm.trickCards(i + 1).get(r);
                int trickStartPlayer = gm.trickSeat(i + 1);
                int playerNumber = (trickStartPlayer + r) % 4;
                panelFor(playerNumber).showCard(card);
                panelFor(playerNumber).repaint();
                cardStackPlaced++;
                break;
            }
        }
        DokoConsole.getResources().playSound("aTrick");
    }

	private CardStackPanel panelFor(int playerNumber)
	{
	    // Maps a seat to its slot; for example, with startPlayer 2, seat 1 gives (1-2+4)%4 = 3,
	    // the right strip.
	    return cardStackPanels[(playerNumber - startPlayer + 4) % 4];
	}
    
    
    /* ########### */
    /* MouseEvents */
    /* ########### */
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
    	;
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
    	;
    }
    
    @Override
    public void mouseExited(MouseEvent e)
    {
    	;
    }
    
    @Override
    public void mousePressed(MouseEvent e)
    {
        // Any press inside the frame steps the result panel forward.
        resultPanel.advance();
    }
    
    @Override
    public void mouseReleased(MouseEvent e)
    {
    	;
    }
    
    
    /* ############## */
    /* WindowsEvents */
    /* ############## */
    
    @Override
    public void windowActivated(WindowEvent e)
    {
    	;
    }
    
    @Override
    public void windowClosed(WindowEvent e)
    {
    	// Stored so that centerWindow of the next frame reopens at this position.
    	location = getLocation();
    }
    
    @Override
    public void windowClosing(WindowEvent e)
    {
    	this.dispose();
    }
    
    @Override
    public void windowDeactivated(WindowEvent e)
    {
    	;
    }
    
    @Override
    public void windowDeiconified(WindowEvent e)
    {
    	;
    }
    
    @Override
    public void windowIconified(WindowEvent e)
    {
    	;
    }
    
    @Override
    public void windowOpened(WindowEvent e)
    {
    	;
    }
    
    
    /* ############# */
    /*   TIMER       */
    /* ############# */
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Ensure only one Event occurs
        Timer timer = (Timer) evt.getSource();
        // Stopping the timer and removing this listener keeps initialize from running twice, on
        // top of setRepeats(false).
        timer.stop();
        timer.removeActionListener(this);
        // Continue initialize() method
        initialize();
    }
}
