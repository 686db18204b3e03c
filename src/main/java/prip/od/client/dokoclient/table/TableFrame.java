/*
 * Shows one game table in a window: the chat log and input line, a player list with scores, up to
 * six seat panels, the trick in the middle, the own hand, and the play, ready and side buttons.
 * The frame holds little game state of its own; it reads the session's TableInfo and Table objects
 * each time it needs them. Changes arrive two ways. Registered listener callbacks go through
 * onEvent to the handle*Event methods, and server messages come through handleServerMessage. Both
 * call the refresh* methods, which copy session state into the Swing components. User actions in
 * actionPerformed and mousePressed send Message objects through the parent console. Layout is
 * absolute and is recomputed on every resize, and releaseResources must run on close to stop the
 * timer and unregister the listeners.
 */
package prip.od.client.dokoclient.table;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.common.msg.Message;
import prip.common.core.NumberUtil;
import prip.common.util.TextUtil;
import prip.common.net.event.Event;
import prip.common.net.event.ClientEventListener;
import prip.common.util.list.ListCell;
import prip.common.util.list.ListClickListener;
import prip.common.util.list.PlayerList;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.HelpDialog;
import prip.od.client.dokoclient.evaluation.EvaluationFrame;
import prip.od.client.dokoclient.liga.CallPanel;
import prip.od.client.dokoclient.liga.CardHand;
import prip.od.client.dokoclient.liga.TrickPanel;
import prip.od.common.core.ActionButton;
import prip.od.common.core.DodgeEntry;
import prip.od.common.core.DodgeTable;
import prip.od.common.core.InfoLabel;
import prip.od.common.core.Player;
import prip.od.common.core.Reservation;
import prip.od.common.core.ReservationCounter;
import prip.od.common.core.TableInfo;
import prip.od.data.client.Currency;
import prip.od.data.client.PlayerRecord;
import prip.od.doko.round.Cell;
import prip.od.doko.round.GameState;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.RoundAnalysis;
import prip.od.doko.round.RoundTracker;
import prip.od.doko.round.Table;
import prip.od.doko.round.Calc;

// This class represents the window of a game table. It shows the chat messages,
// the input line, the list of players and the seats.

public class TableFrame extends JFrame implements MouseListener, ActionListener,
        WindowListener, ComponentListener, FocusListener, ListClickListener,
        ClientEventListener, DialogCloseListener
{
  // CONSTANTS

    public static final Color GREEN    = new Color(34, 139, 34);
    /**
     * componentResized enforces these lower bounds by resizing the frame back up to them.
     */
    public static final int   MIN_WIDTH  = 645;
    public static final int   MIN_HEIGHT = 480;

  // VARIABLES

    public static Dimension cardSize;
    /**
     * Static, so every table frame shares them: windowClosing stores the last size and location,
     * and createComponents reuses them for the next frame.
     */
    public static Dimension windowSize = null;
    public static Point     windowLocation = null;

    protected MessageLog      messageLog;
    protected PlayerList      playerList;
    /**
     * Fixed pixel width used by layoutComponents. The scroll bar and the message log are placed to
     * the right of it.
     */
    protected int             playerListWidth = 180;
    protected JScrollBar      scrollBar;
    public JTextField         inputField;
    protected JButton         tableMenuButton;
    protected JToggleButton   chatToggle;
    protected ActionButton    readyButton;
    protected InfoLabel       gameNumberLabel;
    protected InfoLabel       gameTypeLabel;
    public CallPanel         sidePanel;
    public ActionButton       playCardButton;
    protected ActionButton    hesitateButton;
    protected JLabel          hesitateLabel;

    /**
     * Handed to every SeatPanel on creation and passed back to each panel's release call in
     * releaseResources.
     */
    private TableListener     tableListener;

    /**
     * Indexed by absolute seat number 0 to 5. The constructor fills it only after the first
     * layout, so layoutComponents must skip null entries.
     */
    protected SeatPanel[]     seatPanels = new SeatPanel[6];

    /**
     * These three labels form the remaining-cards countdown. layoutComponents stacks them inside
     * the side panel's area, and updateCountdownLabel shows or hides all three together.
     */
    protected JLabel          countdownLabel = null;
    protected JLabel          remainingLabel = null;
    protected JLabel          cardsLabel = null;

    public JPanel              tablePanel;
    /**
     * Created on demand by openTableList and reused while it exists. It is set back to null when
     * the window reports it has closed, or when the list ends.
     */
    protected TableListWindow  tableListWindow = null;
    protected MessagePopup     messagePopup = null;
    /**
     * Painted by paintTable on a single-game table while no starter has been drawn yet. If it were
     * null the text would be skipped.
     */
    protected String           defaultStatus = "Platzverteilung und Aufspiel werden ausgelost";

    public JPanel             bottomPanel;
    protected JButton         listButton;
    protected JLabel          statusLabel;
    protected JButton         seatButton;

    protected DokoConsole     parent;
    /**
     * The seat from whose point of view relativeSeat arranges the screen positions. It changes
     * only through setActiveSeat, when kibitzing starts or the own player takes or changes a seat.
     */
    protected int             activeSeat = 0;

    /**
     * Set to -1 while not kibitzing. KbzOn sets it to the watched seat; KbzOff and taking a seat
     * reset it.
     */
    private   int             kibitzSeat = -1;
    /**
     * Kept across games so that phase 3 of a new game can request kibitzing at the same player
     * again. stopKibitz, a failed restart or taking a seat clears it.
     */
    private   String          kibitzTarget = null;

    /**
     * Per-seat text that paintBubble draws on the glass pane. A null or empty entry draws no
     * bubble.
     */
    public    String[]        bubbleTexts = new String[6];
    /**
     * One SeatChat per seat; setSeatChat forwards text to the entry for that seat.
     */
    private   SeatChat[]      seatChats = new SeatChat[6];
    /**
     * Shared by every PlayerWindow this frame creates, and re-laid out at the end of
     * layoutComponents.
     */
    Overlay                   overlay = new Overlay();
    private   boolean         playersVisible = true;
    /**
     * Maps a player name to its PlayerWindow. Windows are created lazily in refreshPlayerWindows
     * and are removed and closed only when the player leaves the table.
     */
    private   HashMap         playerWindows = new HashMap();
    /**
     * Together with lastCount, this is the state checkTableFull uses to play the gong only when a
     * table fills after it was not full for a while.
     */
    private   Date            notFullSince = new Date();
    private   int             lastCount = 0;
    /**
     * Makes sure the your-turn sound plays once per turn rather than on every game event during
     * that turn.
     */
    private   boolean         turnSoundPlayed = false;

    /**
     * Static and created once in the static block, so every table frame returns the same counter
     * from getReservationCounter.
     */
    protected static ReservationCounter reservationCounter = null;

    /**
     * One name list per seat. AddKbzCl and RemKbzCl server messages keep it current, and
     * refreshSeatStates reads it for the spectator marker.
     */
    protected Vector[]                spectators = new Vector[6];
    /**
     * Static, so the kibitz etiquette message appears only on the first KbzOn in the running
     * program, not once per frame.
     */
    private static boolean            kibitzWarningShown = false;
    /**
     * Triggered after seat moves, and shut down and dropped in releaseResources.
     */
    private UpdateTask                updateTask = null;
    public CardHand                   cardHand = null;
    private TrickPanel                cardView;
    /**
     * A 500 ms Swing timer with this frame as its listener. actionPerformed tells it apart from
     * button events by the event source.
     */
    private Timer                     refreshTimer = null;
    /**
     * Set first thing in releaseResources. After that, actionPerformed ignores every event,
     * including timer ticks already queued.
     */
    protected boolean                 closed = false;
    /**
     * One "Reserviert" label per seat. refreshReserved places them above the seat markers of empty
     * reserved seats.
     */
    private JLabel[]                  reservedLabels = new JLabel[6];
    /**
     * Holds the last evaluation window, so that a PopUp message can be parented to it and does not
     * open behind it.
     */
    EvaluationFrame                   resultWindow = null;
    public final LeaderMarker         leaderMarker = new LeaderMarker(this);

    /**
     * Builds the one shared reservation counter when the class loads.
     */
    static
    {
      reservationCounter = new ReservationCounter();
    };

  // ACCESSORS

    public ReservationCounter getReservationCounter()
    {
      // Returns the shared static counter, so every frame sees the same instance.
      return reservationCounter;
    };

  // CONSTRUCTOR

    public TableFrame(DokoConsole parent_)
    {
      // Setup order matters. The session listeners are registered first. The components are built
      // and laid out before the seat panels exist. The seat panels are added last. The refresh
      // timer starts only after the frame is visible.
      super();

    // register for events that may occur from now on
      DokoConsole.getSession().getTableInfo().registerListener(this);
      DokoConsole.getSession().getGame().registerListener(this);

      parent = parent_;

      setIconImage(DokoConsole.getResources().loadImage("iWindowIcon"));

      // Mode 0 gives the small card size and any other mode the large one. cardSize is static, so
      // the frame opened last decides it for all frames.
      if (parent.cardSizeMode == 0)
      {
        cardSize = new Dimension(71, 96);
      }
      else
      {
        cardSize = new Dimension(100, 154);
      };

      activeSeat = 0;

      // Every per-seat array is filled for all six seats, whatever the table's rotation size.
      for (int i = 0; i <= 5; i++)
      {
        spectators[i] = new Vector();
        bubbleTexts[i] = null;
        seatChats[i] = new SeatChat(i, this);
        reservedLabels[i] = null;
      };

      // Resize events go to componentResized, which calls layoutComponents again.
      addWindowListener(this);
      addComponentListener(this);

      // Created before the seat panels, because each panel receives it in its constructor.
      tableListener = new TableListener(this);

    // create dialog's components
      createComponents();
      // Runs while seatPanels is still empty, so its refresh loop does nothing here.
      layoutComponents();

      // Fills the player list with the players already at the table when the frame opens; players
      // who join later come in through table event 2.
      loadPlayers();

      // Mouse presses on the green table area reach mousePressed, which plays or selects cards in
      // the hand.
      tablePanel.addMouseListener(this);

    // create player seats
      for (int i = 5; i >= 0; i--)
      {
        // The panels are appended after every other child of the table panel, from seat 5 down to
        // seat 0. In Swing, children with a lower index paint on top, so the earlier controls
        // overlap the seats.
        seatPanels[i] = new SeatPanel(i, tableListener, this);
        tablePanel.add(seatPanels[i]);
      };

      // The frame is shown before the focus request, because requestFocusInWindow only succeeds
      // for a displayable, showing component.
      setVisible(true);
      inputField.requestFocusInWindow();

      cardHand.clearCards();

      // setPlayersVisible returns at once when the value matches the current field, which starts
      // as true. So only a disabled avatar setting causes a refresh here.
      setPlayersVisible(parent.getSettingsFrame().isAvatarsEnabled());

      updateTask = new UpdateTask(this);
      // Ticks twice a second. actionPerformed uses the ticks only to update a "Warte" countdown on
      // the play button.
      refreshTimer = new Timer(500, this);
      refreshTimer.start();
      // Starts from the current count so the first checkTableFull does not take an already full
      // table as newly filled.
      lastCount = getTableState().getPlayCount();
    }

    /**
     * Places every child with absolute bounds taken from the content pane size, and each step
     * builds on the bounds set before it. The bottom strip's y sets the table height, and that
     * height sets the player list. The scroll bar, the log and the input line then follow in a
     * chain, so reordering these steps moves components. Example: a 1060x790 content pane with
     * zero insets gives the bottom strip y = 790-2-2-30 = 756. With a table top of 116 that makes
     * tableSize 640 and a message area height of 640-305 = 335.
     */
    public void layoutComponents()
    {
      // Returns when createComponents has not yet assigned bottomPanel, for example when an early
      // resize event arrives while the constructor is still running.
      if (bottomPanel == null)
      {
        return ; // components not created yet
      };

      int   w = getContentPane().getSize().width;
      int   h = getContentPane().getSize().height;
      int   l = getContentPane().getInsets().left;
      int   r = getContentPane().getInsets().right;
      int   t = getContentPane().getInsets().top;
      int   b = getContentPane().getInsets().bottom;

      // Adds a 2 px margin on each side inside the content insets.
      l += 2;
      r += 2;
      t += 2;
      b += 2;

      // The table panel covers the whole content pane; every other control is placed on top of it.
      tablePanel.setBounds(0, 0, w, h);

    // layout the buttons / labels at the bottom
      bottomPanel.setBounds(l, h - t - b - 30, w - l - r, 30);

      // In list mode the list button takes the left 120 px of the bottom row. The bottom strip is
      // moved right and narrowed by the same amount. In other modes the button is hidden.
      if (getGame().getTableMode() == 1)
      {
        int     listWidth = 120;
        listButton.setBounds(l, bottomPanel.getLocation().y,
          listWidth, bottomPanel.getHeight());
        listButton.setVisible(true);
        bottomPanel.setBounds(listButton.getLocation().x + listButton.getWidth(),
          bottomPanel.getLocation().y, bottomPanel.getWidth() - listWidth,
          bottomPanel.getHeight());
      }
      else
      {
        listButton.setVisible(false);
      };

      // seatButton is a child of bottomPanel, so its x counts from the strip's left edge. It sits
      // 10 px in from the strip's right end, and the status label fills the space from x=30 up to
      // the button.
      seatButton.setBounds(bottomPanel.getSize().width - 150 - 10, 1, 150, 28);
      statusLabel.setBounds(30, 5, seatButton.getLocation().x - 30, 20);

    // compute the size of the player/table area (excluding buttons at the bottom)
      int     tableSize = bottomPanel.getLocation().y - getTableTopY();
      // Subtracts the fixed 305 px table area from tableSize. What is left is the height shared by
      // the player list and the chat log above the cards.
      int     messageHeight = tableSize - getBottomOffset();

    // compute player listbox size
      playerList.setBounds(l, t, playerListWidth, messageHeight - t);
      // The scroll bar is 15 px wide and exactly as tall as the player list. setScrollBar links
      // the two in createComponents.
      scrollBar.setBounds(playerList.getLocation().x + playerList.getSize().width,
        playerList.getLocation().y, 15, playerList.getSize().height);

      // The log starts 2 px right of the scroll bar and runs to the right inset. It leaves 26 px
      // at the bottom for the input line.
      messageLog.setBounds(scrollBar.getLocation().x + scrollBar.getSize().width + 2,
        scrollBar.getLocation().y, w - r - (scrollBar.getLocation().x + scrollBar.getSize().width + 2),
        scrollBar.getSize().height - 26);
      // The input line is 144 px narrower than the log. That room holds the 50 px chat toggle and
      // the 90 px menu button, each with a 2 px gap.
      inputField.setBounds(messageLog.getLocation().x,
        messageLog.getLocation().y + messageLog.getSize().height, messageLog.getSize().width - 92 - 52, 26);
      chatToggle.setBounds(inputField.getX() + inputField.getWidth() +  2,
        inputField.getY(), 50, 26);
      tableMenuButton.setBounds(chatToggle.getLocation().x + chatToggle.getSize().width + 2,
        inputField.getLocation().y, 90, 26);
      // Both info labels sit under the player list, 15 px apart, and stretch to the x of seat 2's
      // panel so they do not run into it.
      gameNumberLabel.setBounds(playerList.getLocation().x,
        playerList.getLocation().y + playerList.getSize().height + 1,
        SeatPanel.locate(2, this).x - playerList.getLocation().x, 15);
      gameTypeLabel.setBounds(playerList.getLocation().x,
        playerList.getLocation().y + playerList.getSize().height + 16,
        SeatPanel.locate(2, this).x - playerList.getLocation().x, 15);

      // Only the y set here is kept. refreshReadyButton re-centers the button with its own width
      // and height when it shows it.
      readyButton.setBounds((getSize().width / 2) - 60, tableSize + 30, 120, 30);
      // The hesitate and play buttons sit 32 px above the table-area line. The play button starts
      // 30 px right of the hesitate button.
      hesitateButton.setBounds((getSize().width / 2) - 265, tableSize - 32, 85, 30);
      playCardButton.setBounds(hesitateButton.getLocation().x +
        hesitateButton.getSize().width + 30, tableSize - 32, 135, 30);
      // Uses the frame's own width and insets rather than the content pane's, and sits 200 px
      // above the bottom strip at the right edge.
      sidePanel.setBounds(getSize().width - getInsets().right - 120,
        bottomPanel.getLocation().y - 200, 115, 182);
      sidePanel.layoutButtons(this);
      sidePanel.relayout();

      // The hesitation label is 65 px left of the hesitate button's x and 3 px lower.
      hesitateLabel.setBounds(hesitateButton.getLocation().x - 65,
        hesitateButton.getLocation().y + 3, 150, 19);
      // The three countdown labels stack inside the side panel area at offsets of 30, 60 and 120
      // px from its top.
      remainingLabel.setBounds(sidePanel.getLocation().x + 10,
        sidePanel.getLocation().y + 30, 70, 30);
      countdownLabel.setBounds(sidePanel.getLocation().x + 10,
        sidePanel.getLocation().y + 60, 70, 60);
      cardsLabel.setBounds(sidePanel.getLocation().x + 10,
        sidePanel.getLocation().y + 120, 70, 22);

      repaint();

      // Null entries are skipped because the constructor runs this layout before it creates the
      // seat panels.
      for (int i = 0; i < seatPanels.length; i++)
      {
        if (seatPanels[i] != null)
        {
          seatPanels[i].refreshSeatLabels();
        };
      };

      if (overlay != null)
      {
        overlay.relayout();
      };
    }

    /**
     * Creates every child component once. They are added to the table panel with a null layout,
     * and only layoutComponents gives them bounds. tablePanel must exist before the TrickPanel,
     * which receives it, and before any add calls.
     */
    protected void createComponents()
    {
      // With dynamic layout off, Swing does not re-lay out the window while it is being dragged to
      // a new size; componentResized lays it out once the resize is done.
      Toolkit.getDefaultToolkit().setDynamicLayout(false);
      setTitle("Doppelkopf");

      // The first frame defaults to 1060x790, clamped to the screen size minus 10 px. Example: a
      // 1024x768 screen gives 1014x758. Later frames reuse the stored static size.
      if (windowSize == null)
      {
        int w = 1060;
        int h = 790;

        if (Toolkit.getDefaultToolkit().getScreenSize().width < w)
        {
          w = Toolkit.getDefaultToolkit().getScreenSize().width - 10;
        };

        if (Toolkit.getDefaultToolkit().getScreenSize().height < h)
        {
          h = Toolkit.getDefaultToolkit().getScreenSize().height - 10;
        };
        windowSize = new Dimension(w, h);
      };

      setSize(windowSize);

      // The window is centred on the screen only when no earlier frame stored a location.
      if (windowLocation == null)
        windowLocation = new Point((getToolkit().getScreenSize().width / 2) -
          (getSize().width / 2), (getToolkit().getScreenSize().height / 2) -
          (getSize().height / 2));
      setLocation(windowLocation);

      setResizable(true);
      // Closing goes only through windowClosing, which may ignore the request while the session is
      // busy. Otherwise it asks the server to leave instead of disposing the frame right away.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

      // A glass pane that paints the speech bubbles of all six seats over every other component in
      // the frame.
      class GlassPane extends JComponent
      {
        @Override
        public void paintComponent(Graphics g)
        {
          super.paintComponent(g);

        // draw the speech bubbles of the seats
          for (int i = 0; i <= 5; i++)
          {
            paintBubble(i, g);
          };
        };
      };

      // A glass pane is painted only while it is visible. This plain JComponent registers no mouse
      // listeners, so mouse events still reach the components below it.
      Component glassPane = new GlassPane();
      setGlassPane(glassPane);
      glassPane.setVisible(true);

      // super paints the green background first. paintTable then draws the logo, the seat markers,
      // the trick and the hand beneath the child components.
      tablePanel = new JPanel()
        {
          @Override
          public void paintComponent(Graphics g)
          {
            super.paintComponent(g);
            paintTable(g);
          }
        };

      final JPanel panel = tablePanel;

      getContentPane().add(panel);
      panel.setBackground(GREEN);
      panel.setLayout(null);

    // create the card views (the trick on the table and the cards of this player)
      cardView = new TrickPanel(tablePanel);
      // The hand gets the frame so it can reach the game state and the play button.
      cardHand = new CardHand(this);

    // create the message log
      messageLog = new MessageLog();
      panel.add(messageLog);
      // The black background with a light blue header row matches the colours addPlayerRow uses
      // for its header cell.
      playerList = new PlayerList();
      playerList.setBackground(Color.black);
      playerList.setHeaderVisible(true);
      playerList.setHeaderColor(new Color(135, 206, 250));
      playerList.addClickListener(this);
      panel.add(playerList);
      scrollBar = new JScrollBar();
      scrollBar.addFocusListener(this);
      scrollBar.setBackground(Color.black);
      panel.add(scrollBar);

    // associate the scrollbar to the player list
      playerList.setScrollBar(scrollBar);

    // create the chat input line
      inputField = new JTextField();
      inputField.setFont(new Font("Tahoma", Font.PLAIN, 12));
      inputField.addActionListener(this);
      panel.add(inputField);

    // create buttons
      tableMenuButton = new JButton("Tischmenü");
      // Buttons that cannot request focus leave keyboard focus in the chat input line when they
      // are clicked.
      tableMenuButton.setRequestFocusEnabled(false);
      tableMenuButton.addActionListener(this);
      tableMenuButton.setToolTipText("Öffnet ein PopUp-Menü um weitere Einstellungen "
        + "und Funktionen für diesen Tisch vorzunehmen");
      panel.add(tableMenuButton);

      chatToggle = new JToggleButton();
      chatToggle.setRequestFocusEnabled(false);
      // Selected means chat is shown, the inverse of the stored chat-off setting.
      chatToggle.setSelected(!DokoConsole.getInstance().getSettingsFrame().isChatOff());
      chatToggle.addActionListener(this);
      chatToggle.setToolTipText("Aktiviert bzw. deaktiviert die Anzeige der "
        + "Chatnachrichten der anderen Spieler");
      panel.add(chatToggle);

      // Stays hidden until refreshReadyButton finds the own seat able to report ready.
      readyButton = new ActionButton("Bereit");
      readyButton.setRequestFocusEnabled(false);
      readyButton.addActionListener(this);
      readyButton.setVisible(false);
      panel.add(readyButton);

      // Gets this frame as mouse listener, so a plain left click opens the previous game's page
      // from mousePressed.
      gameNumberLabel = new InfoLabel();
      gameNumberLabel.setFont(new Font("Arial", Font.BOLD, 11));
      gameNumberLabel.setForeground(Color.white);
      gameNumberLabel.setVisible(false);
      gameNumberLabel.setOpaque(false);
      gameNumberLabel.addMouseListener(this);
      panel.add(gameNumberLabel);

      gameTypeLabel = new InfoLabel();
      gameTypeLabel.setFont(new Font("Arial", Font.BOLD, 11));
      gameTypeLabel.setForeground(Color.white);
      gameTypeLabel.setVisible(false);
      gameTypeLabel.setOpaque(false);
      gameTypeLabel.setWidth(150);
      panel.add(gameTypeLabel);

      // addButtons puts the side panel's buttons on the table panel itself rather than inside the
      // side panel.
      sidePanel = new CallPanel(this);
      sidePanel.setBackground(tablePanel.getBackground());
      sidePanel.setVisible(false);
      sidePanel.mode = 2;
      sidePanel.spacing = 30;
      sidePanel.addButtons(panel);
      panel.add(sidePanel);

      playCardButton = new ActionButton("Karte spielen");
      playCardButton.setRequestFocusEnabled(false);
      playCardButton.addActionListener(this);
      playCardButton.setVisible(false);
      panel.add(playCardButton);

      hesitateButton = new ActionButton("Zögern");
      hesitateButton.setRequestFocusEnabled(false);
      hesitateButton.addActionListener(this);
      hesitateButton.setVisible(false);
      panel.add(hesitateButton);

      hesitateLabel = new JLabel("");
      hesitateLabel.setHorizontalAlignment(SwingConstants.CENTER);
      hesitateLabel.setForeground(Color.red);
      hesitateLabel.setBackground(Color.yellow);
      hesitateLabel.setBorder(BorderFactory.createRaisedBevelBorder());
      hesitateLabel.setOpaque(true);
      hesitateLabel.setFont(new Font("Arial", Font.BOLD, 12));
      hesitateLabel.setVisible(false);
      panel.add(hesitateLabel);

    // create bottom panel (holds the status and button labels)
      bottomPanel = new JPanel();
      // A darker green than the table, so the status strip stands out.
      bottomPanel.setBackground(new Color(0, 100, 0));
      bottomPanel.setLayout(null);
      panel.add(bottomPanel);

      // Added to the table panel rather than the bottom strip, because layoutComponents places it
      // beside the strip and narrows the strip to make room.
      listButton = new JButton("Liste");
      listButton.setFont(new Font("Arial", Font.BOLD, 25));
      listButton.setVisible(false);
      listButton.addActionListener(this);
      panel.add(listButton);

      // Lives inside bottomPanel, so layoutComponents gives it coordinates relative to the strip.
      seatButton = new JButton("An Tisch setzen");
      seatButton.setRequestFocusEnabled(false);
      seatButton.addActionListener(this);
      bottomPanel.add(seatButton);

      statusLabel = new JLabel("");
      statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
      statusLabel.setBackground(bottomPanel.getBackground());
      statusLabel.setForeground(new Color(238, 232, 170));
      statusLabel.setFont(new Font("Arial", Font.BOLD, 13));
      bottomPanel.add(statusLabel);

      countdownLabel = new JLabel();
      countdownLabel.setFont(new Font("Arial", Font.BOLD, 60));
      countdownLabel.setHorizontalAlignment(SwingConstants.CENTER);
      countdownLabel.setVisible(false);
      panel.add(countdownLabel);

      remainingLabel = new JLabel("Noch");
      remainingLabel.setHorizontalAlignment(SwingConstants.CENTER);
      remainingLabel.setFont(new Font("Arial", Font.BOLD, 28));
      remainingLabel.setForeground(Color.yellow);
      remainingLabel.setVisible(false);
      panel.add(remainingLabel);

      cardsLabel = new JLabel("Karten");
      cardsLabel.setHorizontalAlignment(SwingConstants.CENTER);
      cardsLabel.setFont(new Font("Arial", Font.BOLD, 20));
      cardsLabel.setForeground(Color.yellow);
      cardsLabel.setVisible(false);
      panel.add(cardsLabel);

      // One raised and lowered bevel border instance is shared by all six reserved labels.
      CompoundBorder tableBorder = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
        BorderFactory.createLoweredBevelBorder());

      // The labels get a fixed size here. refreshReserved later sets only their location, tooltip
      // and visibility.
      for (int i = 0; i < reservedLabels.length; i++)
      {
        reservedLabels[i] = new JLabel("Reserviert");
        reservedLabels[i].setForeground(Color.black);
        reservedLabels[i].setOpaque(true);
        reservedLabels[i].setBackground(Color.yellow);
        reservedLabels[i].setFont(new Font("Tahoma", Font.PLAIN, 15));
        reservedLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
        reservedLabels[i].setBorder(tableBorder);
        reservedLabels[i].setSize(98, 22);
        reservedLabels[i].setVisible(false);

        panel.add(reservedLabels[i]);
      };
    }

    /**
     * Sends the ready command, after a confirmation when ignored players take part. Seats 0 to 3
     * are checked. If any of those players is on the dispatcher's ignore list, a yes/no dialog
     * asks first, and only the "Ja" choice sends "/ready" as a chat command. Example: two ignored
     * players give a list joined as "A und B" and the plural message text.
     */
    private void confirmSeating()
    {
      final String okText = "Ja";
      final String cancelText = "Nein";

    // determine the list of ignored players that will participate
      String list = "";
      int numIgnored = 0;

      for (int i = 0; i < 4; i++)
      {
        String player_ = playerNameAt(i);

        // playerNameAt returns an empty string for an empty seat, so the length test skips empty
        // seats.
        if (player_ != null && player_.length() != 0 && parent.getDispatcher().isIgnored(player_))
        {
          if (numIgnored != 0)
          {
            list += " und ";
          };
          list += player_;
          numIgnored++;
        };
      };

    // ask if they wish to participate anyway
      if (numIgnored > 0)
      {
        String message = "";

        if (numIgnored == 1)
        {
          message = "Der teilnehmende Spieler " + list + " wird von Dir ignoriert. "
            + "Möchtest Du trotzdem am Spiel teilnehmen?";
        }
        else
        {
          message = "Die teilnehmenden Spieler " + list + " werden von Dir ignoriert. "
            + "Möchtest Du trotzdem am Spiel teilnehmen?";
        };
        final String binText = "<html><table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>"
          + message + "</td></tr></table></html>";
        final String ioOptions[] = { okText, cancelText };

        // The default button is "Nein". Closing the dialog returns -1, which like "Nein" cancels,
        // so only index 0 goes on.
        int choice = JOptionPane.showOptionDialog(this, binText, "OD-Hinweis?",
          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, ioOptions,
          ioOptions[1]);

        // Takes focus back after the modal dialog closes.
        requestFocus(); // return to previous window focus

        if (choice != 0)
        {
          return ; // cancel action, leave window untouched
        };
      };

      // The ready signal is sent as the chat command "/ready" on the DK channel, not as a separate
      // command.
      final Message message = new Message("DK", "Chat");

      message.add("/ready");
      parent.sendMessage(message);
    }

    /**
     * Sends a kibitz request and returns true if the target sits at a seat. A null or empty name
     * returns false silently, and a name not at any seat prints an error and returns false. True
     * means only that the request was sent; the server confirms later with KbzOn. Callers use
     * false either to print usage help or to drop the stored target.
     */
    public boolean startKibitz(String target)
    {
      if (target != null && target.length() != 0)
      {
        // seatOfPlayer returns -1 for unknown players and for anyone not on seats 0 to 5.
        int tableSeat = seatOfPlayer(target);

        if (tableSeat == -1)
        {
          showError("Versuche bei " + target +
            " zu kiebitzen...Spieler sitzt nicht am Tisch");
          return false;
        };

      // use the name as spelled at the table
        target = playerNameAt(tableSeat);

      // try kiebitzing
        showError("Versuche bei " + target + " zu kiebitzen...");

        // The request carries the name as spelled at the table, which playerNameAt supplied above,
        // not as the user typed it.
        final Message message = new Message();

        message.setChannel("DK");
        message.add("PLKieb");
        message.add(target);
        parent.sendMessage(message);
        return true;
      }
      else
      {
        return false;
      }
    }

    /**
     * Clearing the target first stops the next phase 3 from starting kibitzing again. kibitzSeat
     * itself is reset only when the server answers with KbzOff.
     */
    public void stopKibitz()
    {
      kibitzTarget = null;

      final Message message = new Message();

      message.setChannel("DK");
      message.add("Chat");
      message.add("/kiebstop");
      parent.sendMessage(message);
    }

    /**
     * The new window is kept in resultWindow, so that handleServerMessage can parent PopUp dialogs
     * to it.
     */
    protected void showResultWindow(GameState round, int evalSeat,
      String playerNames[])
    {
      resultWindow = new EvaluationFrame(round, evalSeat, playerNames,
        DokoConsole.getSession().getTableInfo().getGameNumber(), 900, 0);
    }

    /**
     * Keeps at most one player popup open: the old one is dismissed before a new one is shown at
     * the click position.
     */
    public void showPopup(String popupName, Component component, final int x, final int y)
    {
      if (messagePopup != null)
      {
        messagePopup.dismiss(); // close old one
      };

      messagePopup = new MessagePopup(this, popupName);
      messagePopup.popup.show(component, x, y);
    }

    /**
     * Centres a row of count seat markers, each 90 px wide with 20 px gaps, across the frame.
     * Example: count 4 in a 1060 px frame gives a row width of 4*90+3*20 = 420, a start x of
     * 530-210 = 320, and x = 540 for index 2. first puts the row 70 px below the input line;
     * otherwise it sits one seat height above it.
     */
    public Point seatLocation(boolean first, int index, int count)
    {
      Point pos = new Point();
      int   pad = 20;

      pos.x = (getSize().width / 2) - (((count * 90) + ((count - 1) * pad)) / 2);
      pos.x += index * (90 + pad);

      if (first)
      {
        pos.y = inputField.getLocation().y + 70;
      }
      else
      {
        pos.y = inputField.getLocation().y - SeatPanel.SEAT_SIZE.height;
      };

      return pos;
    }

    /**
     * Paints the table background layers only in layout mode 1. h is the table area height and fh
     * is h minus the 305 px offset. pt is the horizontal centre at h-(h-fh)/2, so with the fixed
     * offset pt.y = h-152 by integer division. The logo, the status text and the trick are all
     * placed from pt.
     */
    void paintTable(Graphics g)
    {
      if (DokoConsole.getInstance().getLayoutMode() != 1)
      {
        return ;
      };

      final Graphics2D g2 = (Graphics2D)g;

      Table             game = getGame();

    // calculate drawing area
      int h = bottomPanel.getLocation().y - getTableTopY();
      int fh = h - getBottomOffset();
      // The same condition decides in refreshReserved whether reserved labels show. So the seat
      // markers and the reserved labels appear and disappear together.
      boolean showTable = (game.getTableMode() == 1 && game.getGamePhase() == 0)
        || (game.getTableMode() == 0 && game.getStarter() == -1);

    // draw "table logo"
      Image tableLogo = DokoConsole.getResources().loadImage("iTableLogo");

      // The logo is centred horizontally and drawn with its centre 50 px below pt.
      if (tableLogo != null)
      {
        g2.drawImage(tableLogo, ((getSize().width - getInsets().left -
          getInsets().right) / 2) - (tableLogo.getWidth(this) / 2),
          h - ((h - fh) / 2) - (tableLogo.getHeight(this) / 2) + 50, this);
      };

      Point     pt = new Point((getSize().width - getInsets().left -
        getInsets().right) / 2, h - ((h - fh) / 2));

      if (showTable)
      {
      // paint the seat markers
        int rotationSize = game.getExtraSeats() + 4;

        // Draws one marker image per rotation seat, numbered from 1, at the same positions
        // refreshReserved uses for its labels.
        for (int i = 0; i < rotationSize; i++)
        {
          BufferedImage img = DokoConsole.getResources().loadImage("iPlatz" +
            String.valueOf(i + 1));
          final Point   pos = seatLocation(true, i, rotationSize);

          g2.drawImage(img, pos.x, pos.y, this);
        };
      };

      // Text is drawn at half opacity twice: first in black 2 px right and down as a shadow, then
      // in orange. The composite and hints are reset afterwards, because the trick and the hand
      // are painted with the same Graphics next.
      if (game.getTableMode() == 0 && game.getStarter() == -1
        && defaultStatus != null)
      {
        g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
        final Font statusFont = new Font("Arial", Font.BOLD, 16);

        g2.setFont(statusFont);
        // The measured width includes the dealer icon and a 5 px gap, so icon and text together
        // are centred on pt.x.
        final int messageWidth = (int)g2.getFontMetrics().getStringBounds(defaultStatus,
          g2).getWidth() + SeatPanel.DEALER_SIZE.width + 5;
        final int startX = pt.x - (messageWidth / 2);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5F));
        g.drawImage(DokoConsole.getResources().loadImage("iDealer"), startX,
          pt.y + 145, this);
        g2.setColor(Color.black);
        g2.drawString(defaultStatus, startX + SeatPanel.DEALER_SIZE.width + 5 + 2,
          pt.y + 170);
        g2.setColor(Color.orange);
        g2.drawString(defaultStatus, startX + SeatPanel.DEALER_SIZE.width + 5,
          pt.y + 168);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));
        g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT));
      };

    // draw cards
      cardView.paintTrick(g2, pt);
      cardView.paintPreview(g2);

      // The hand is painted last, so it lies above the trick. paintCards gets the same table
      // height that mousePressed passes to handleClick.
      cardHand.paintCards((Graphics2D)g, h);
    }

    /**
     * Returns an x taken from SeatPanel.locate. Indexes 0 and 1 use seat 0's x, 2 is 108 px right
     * of seat 2, and any other index is 32 px inside seat 3's right edge.
     */
    private int seatX(int index)
    {
      int x = 0;

      if (index == 0 || index == 1)
      {
        x = SeatPanel.locate(0, this).getLocation().x;
      }
      else if (index == 2)
      {
        x = SeatPanel.locate(2, this).getLocation().x + 108;
      }
      else
      {
        x = SeatPanel.locate(3, this).getLocation().x +
          SeatPanel.SEAT_SIZE.width - 32;
      };

      return x;
    }

    /**
     * Returns a y taken from SeatPanel.locate. Seats 0, 1 and 3 are 35 px above their panel. Seat
     * 2 uses the panel top, or 42 px below it when top is set.
     */
    private int seatY(int index, boolean top)
    {
      int y = 0;

      if (index == 0)
      {
        y = SeatPanel.locate(0, this).getLocation().y -
          35;
      }
      else if (index == 1)
      {
        y = SeatPanel.locate(1, this).getLocation().y -
          35;
      }
      else if (index == 2 && top)
      {
        y = SeatPanel.locate(2, this).getLocation().y +
          16 + 26;
      }
      else if (index == 2 && !top)
      {
        y = SeatPanel.locate(2, this).getLocation().y;
      }
      else
      {
        y = SeatPanel.locate(3, this).getLocation().y -
          35;
      };

      return y;
    }

    /**
     * True for state values 0, 1 and 2 and for any negative value.
     */
    private boolean isEarlySeat(int state)
    {
      if (state < 3)
        return true;
      else
        return false;
    }

    /**
     * Plays the gong when the table fills after it was not full for at least 5 s. Example with 4
     * seats: the count drops from 4 to 3, which stamps notFullSince and stores 3. When it comes
     * back to 4 at least 5000 ms later, the gong sounds and lastCount becomes 4. A drop from 3 to
     * 2 does not reset the stamp, so the time counts from the first drop below full.
     */
    private void checkTableFull()
    {
      int count = getTableState().getPlayCount();
      int rotationSize = getGame().getExtraSeats() + 4;

      // The stamp is set only on the step from exactly full to not full.
      if (count < rotationSize && lastCount == rotationSize)
      {
        notFullSince = new Date();
        lastCount = count;
      }
      else if (count == rotationSize && (count != rotationSize ||
          lastCount != rotationSize))
      {
        // The condition above comes down to the count being full while lastCount was not, so this
        // runs once per refill.
        if ((new Date()).getTime() - notFullSince.getTime() >= 5000)
        {
          DokoConsole.getResources().playSound("aGong");
        };
        lastCount = count;
      }
      else
      {
        lastCount = count;
      };
    }

    /**
     * Handles server messages by their first field. The return value is 1 for NewGamePhase,
     * NewActPlayCard, YouLeave and PblcBrdcst, and -101 for every other message, including ATmePts
     * and unknown ones. Most branches only update the view; a few also change kibitz state or the
     * hand.
     */
    public int handleServerMessage(Message msg)
    {
      if (msg.getString(0).compareTo("SysMsg") == 0)
      {
        showError(msg.getString(1));
      }
      else if (msg.getString(0).compareTo("PopUp") == 0)
      {
        // If the evaluation window is enabled, the dialog is parented to it and it is brought to
        // the front, so the popup does not hide behind it.
        String text = msg.getString(1);
        JFrame parent_ = this;

        if (resultWindow != null && resultWindow.isEnabled())
        {
          parent_ = resultWindow;
          resultWindow.toFront();
          resultWindow.requestFocus();
        };

        DokoConsole.getInstance().showMessage(parent_, text, JOptionPane.INFORMATION_MESSAGE);
      }
      else
      if (msg.getString(0).compareTo("ATmePts") == 0)
      {
        // The fields after the first come in triplets of name, rank and points. Example: a count
        // of 7 holds two players, at fields 1 to 3 and 4 to 6.
        for (int i = 1; i < msg.getCount(); i += 3)
        {
          final String pname = msg.getString(i);
          final int rank = msg.getInt(i + 1);
          final int pts = msg.getInt(i + 2);

          updatePlayerScore(pname, rank, pts);
        };

        playerList.repaint();
        return -101;
      }
      else
      if (msg.getString(0).compareTo("ZKAll") == 0)
      {
        refreshAll();
        repaint();
      }
      else
      if (msg.getString(0).compareTo("NewGamePhase") == 0)
      {
        final int phase = Integer.parseInt(msg.getString(1));

        // Phase 3 starts a new game: the hand is cleared and kibitzing is requested again.
        if (phase == 3)
        {
          cardHand.clearCards();

        // resume kibitzing, unless the player took a seat meanwhile
          if (kibitzTarget != null)
          {
            if (isSeated())
            {
              kibitzTarget = null;
            }
            else if (! startKibitz(kibitzTarget))
            {
              kibitzTarget = null;
            };
          };
        }
        else if (phase == 6)
        {
          // In phase 6 the hand of a seated or kibitzing player is sorted with game kind 0.
          if (isSeated() || kibitzSeat != -1)
          {
            cardHand.startSortTimer(0);
          };

          if (isSeated())
          {
            statusLabel.setText("Die Vorbehalte werden jetzt geklärt");
          };
        }
        else if (phase == 7)
        {
          // The heartbeat loop starts in phase 7 and is stopped in phase 8 or when YouLeave
          // arrives.
          DokoConsole.getResources().startSound("aHeartbeat");

          if (isSeated())
          {
            statusLabel.setText("Die Vorbehalte werden getauft");
          };
        }
        else if (phase == 8)
        {
          if (isSeated())
          {
            statusLabel.setText("Die Karten können gespielt werden");
          };
          repaint();
          DokoConsole.getResources().stopSound("aHeartbeat");
        };

        return 1;
      }
      else
      if (msg.getString(0).compareTo("NewActPlayCard") == 0)
      {
        // Each dealt or shown card is added one at a time. Only while kibitzing is the hand
        // re-sorted after each card: by the round's lead kind when it is 0 or more, otherwise by
        // kind 0.
        final int suit = msg.getInt(1);
        final int value = msg.getInt(2);
        final Card card = new Card(suit, value);

        cardHand.addCard(card);

      // while kibitzing, show the game type
        if (kibitzSeat != -1 && getGame().getRound() != null)
        {
          RoundAnalysis report = new RoundAnalysis(getGame().getRound());
          int soloType = report.leadKind();

          if (soloType >= 0)
          {
            cardHand.startSortTimer(soloType);
          }
          else
          {
            cardHand.startSortTimer(0);
          };
        }
        else if (kibitzSeat != -1)
        {
          cardHand.startSortTimer(0);
        };

        return 1;
      }
      else
      if (msg.getString(0).compareTo("RemActPlayCard") == 0)
      {
        final int suit = msg.getInt(1);
        final int value = msg.getInt(2);

        // removeCard takes the value before the suit, the reverse of the Card constructor's order
        // above.
        cardHand.removeCard(value, suit);
      }
      else
      if (msg.getString(0).compareTo("YouLeave") == 0)
      {
        // Stops the heartbeat loop in case it is still running from phase 7.
        DokoConsole.getResources().stopSound("aHeartbeat");

        if (isSeated())
        {
          statusLabel.setText("Du verlässt den Tisch.");
        };
        // The game list leaves the room; closing the window itself is left to that call.
        parent.getGameList().leaveRoom();
        return 1;
      }
      else
      if (msg.getString(0).compareTo("PblcBrdcst") == 0)
      {
        // Field 6 holds the text. Fields 3 to 5 give its RGB colour, and fields 2 and 1 a size and
        // a font type that showMessage does not pass on to the log.
        String text = msg.getString(6);

      // ignored player?
        if (text.indexOf(" ") > 0 && text.length() > 0)
        {
          // The first word is taken as the sender's name, and the whole line is dropped if the
          // dispatcher ignores that sender. A text without a space is not tested.
          String cand = text.substring(0, text.indexOf(" "));

          if (parent.getDispatcher().isIgnored(cand))
          {
            return 1;
          };
        };

      // messages ignorable if chat disabled
        if (! chatToggle.isSelected())
        {
          // With chat hidden, a line holding "[", "]" and ":" counts as player chat and is
          // dropped, unless its first word is system or tablemaster in any case.
          if (text.contains("[") && text.contains("]") && text.contains(":"))
          {
            final String cand = text.substring(0, text.indexOf(" "));

            if (! cand.equalsIgnoreCase("system") && ! cand.equalsIgnoreCase("tablemaster"))
            {
              return 1;
            };
          };
        };

      // is this a table master message or a chat message?
        final Color color = new Color(msg.getInt(3), msg.getInt(4), msg.getInt(5));
        // The last argument becomes the log's encode flag. Table master lines are added unencoded
        // and every other broadcast encoded.
        boolean tmasterMsg = (text.indexOf(" ") > 0 && text.length() > 0) &&
          text.substring(0, text.indexOf(" ")).equalsIgnoreCase("TableMaster");

        showMessage(text, color, msg.getInt(2), msg.getInt(1), "Arial", tmasterMsg == false);
        return 1;
      }
      else
      if (msg.getString(0).compareTo("PlaySoloError") == 0)
      {
        // Error codes -1 to -9 each map to a German message about why the reservation cannot be
        // named. Any other code prints nothing.
        int errCode = msg.getInt(1);

        if (errCode == -1)
        {
          showError("Du kannst den Vorbehalt nicht taufen. Falsche Spielphase.");
        }
        else if (errCode == -2)
        {
          showError("Du kannst den Vorbehalt nicht taufen. Du setzt dieses Spiel aus.");
        }
        else if (errCode == -3)
        {
          showError("Du kannst den Vorbehalt nicht taufen. Die Liste ist nicht mehr aktiv.");
        }
        else if (errCode == -4)
        {
          showError("Du kannst den Vorbehalt nicht taufen, da er nicht angemeldet wurde.");
        }
        else if (errCode == -5)
        {
          showError("Du kannst den Vorbehalt nicht taufen, da er bereits getauft wurde.");
        }
        else if (errCode == -6)
        {
          showError("Du kannst keine Hochzeit taufen, da Du beide Kreuz Damen nicht auf der Hand hast.");
        }
        else if (errCode == -7)
        {
          showError("Du kannst keine Hochzeit taufen, da Du vorgeführt wirst und ein Solo spielen musst.");
        }
        else if (errCode == -8)
        {
          showError("Du kannst den Vorbehalt nicht taufen, unbekannter Spieltyp.");
        }
        else if (errCode == -9)
        {
          showError("Du kannst den Vorbehalt nicht taufen. Der Sitzplatz ist nicht besetzt.");
        };
      }
      else if (msg.getString(0).compareTo("KbzOn") == 0)
      {
        // The view turns to the watched seat, the name there is stored for later restarts, and the
        // hand is cleared so that the watched player's cards can arrive through NewActPlayCard.
        kibitzSeat = msg.getInt(1);
        kibitzTarget = playerNameAt(kibitzSeat);
        setActiveSeat(kibitzSeat);
        cardHand.clearCards();

      // when first kiebitzing, show warning message
        if (! kibitzWarningShown)
        {
          kibitzWarningShown = true;
          DokoConsole.getInstance().showMessage(this,
            "Bitte respektiere das Spiel der anderen Teilnehmer während Du kiebitzt. "
            + "Gib keine Spielinformationen weiter, die das Spiel oder die teilnehmenden "
            + "Spieler beeinflussen könnten.",
            JOptionPane.INFORMATION_MESSAGE);
        };
      }
      else if (msg.getString(0).compareTo("KbzOff") == 0)
      {
        // kibitzTarget is kept here, so the next phase 3 requests kibitzing again. The view's
        // active seat is left as it was.
        kibitzSeat = -1;
        cardHand.clearCards();
        repaint(); // clear card view to normal
      }
      else if (msg.getString(0).compareTo("AddKbzCl") == 0)
      {
        final String kiebitz = msg.getString(1);
        final int seat_ = msg.getInt(2);

        // A name added twice appears twice; removeElement below removes only the first match.
        spectators[seat_].addElement(kiebitz);
        refreshSeatStates();
      }
      else if (msg.getString(0).compareTo("RemKbzCl") == 0)
      {
        final String kiebitz = msg.getString(1);
        final int seat_ = msg.getInt(2);

        spectators[seat_].removeElement(kiebitz);
        refreshSeatStates();
      }
      else if (msg.getString(0).compareTo("Bbl") == 0)
      {
        // Shows the text in the speech bubble of the seat given in field 1.
        setSeatChat(msg.getInt(1), msg.getString(2));
      };

      return -101;
    }

    public void sortHand()
    {
      // Applies only while cards are in hand and a round exists; negative solo types count
      // as 0.
      if (cardHand.getCards().size() != 0 && getGame().getRound() != null)
      {
        // A fresh analysis of the current round gives the lead kind used as the sort order.
        RoundAnalysis report = new RoundAnalysis(getGame().getRound());
        int soloType = report.leadKind();

        if (soloType < 0)
        {
          soloType = 0;
        };
        cardHand.startSortTimer(soloType);
      };
    }

    /**
     * Passes the table's current game number on to the message log.
     */
    protected void refreshLog()
    {
      messageLog.setGameNumber(DokoConsole.getSession().getTableInfo().getGameNumber());
    }

    /**
     * Wraps the text in a centred white-on-black HTML box headed for standard players and adds it
     * to the log as HTML.
     */
    public void showInfo(String text)
    {
      String output = "<table align=center border=1><tr><td><div align=center "
        + "style='margin-left:20px; margin-right:20px; margin-top:5px; margin-bottom:5px; "
        + "font-family:Tahoma; font-size:10px; color:white; background-color:black'><b>Info für "
        + "Standardspieler</b><br>" + text + "</div></td></tr></table>";
      messageLog.addHtml(output);
    }

    /**
     * Only the red colour, the font name and the unencoded flag reach the log, because showMessage
     * ignores the size and style arguments.
     */
    public void showError(String text)
    {
      showMessage(text, Color.red, 11, Font.BOLD, "Arial", false);
    }

    /**
     * fontSize and fontType are accepted but not passed to the log. encode is passed through
     * unchanged.
     */
    public void showMessage(String text, Color color, int fontSize, int fontType,
      String fontName, boolean encode)
    {
      messageLog.addMessage(text, fontName, color, encode);
    }

    protected void openHelp()
    {
      new HelpDialog();
    }

    /**
     * An existing list window is shown again and restored from minimized. Otherwise a new one is
     * built only after the list has started, meaning a phase other than 0 and rules present;
     * before that, an error dialog explains why.
     */
    private void openTableList()
    {
      if (tableListWindow != null)
      {
        tableListWindow.setVisible(true);
        tableListWindow.setExtendedState(JFrame.NORMAL);
        return ;
      };

      // The window gets the player names and the game and round counts from the rules, and this
      // frame as its close listener.
      if (getGame().getGamePhase() != 0 && getGame().getRules() != null)
      {
        String[] playerNames = getTableState().getPlayerNames();
        final int game = getGame().getRules().getGameCount();
        final int rounds = getGame().getRules().getRounds();

        tableListWindow = new TableListWindow(playerNames, game, rounds);
        tableListWindow.addCloseListener(this);
        tableListWindow.setGame(getGame().getRules());
        tableListWindow.setVisible(true);
      }
      else
      {
      // list is not active (yet)
        DokoConsole.getInstance().showMessage(this,
          "Die Listentabelle kann erst gezeigt werden, sobald die Liste gestartet ist.",
          JOptionPane.ERROR_MESSAGE);
      };
    }

  // ACCESSORS
    int getKibitzSeat()
    {
      return kibitzSeat;
    }

  // METHODS

    public boolean leaveTable(boolean fullExit)
    {
      if (isSeated() && getGame().getGamePhase() > 0)
      {
        DokoConsole.getInstance().showMessage(this, "Das Verlassen eines laufenden Spiels ist nicht möglich.",
          JOptionPane.ERROR_MESSAGE);
        return false;
      };

      if (fullExit)
      {
        final Message msg = new Message("DK");

        msg.add("LeaveTable");
        parent.sendMessage(msg);
      }
      else if (getOwnPlayer().getSeatState() == 6)
      {
      // put player "back" into the game
        final Message msg = new Message("DK", "Chat");

        msg.add("/sitin");
        parent.sendMessage(msg);
      }
      else
      {
      // leave the game
        final Message msg = new Message("DK", "SitOut");

        parent.sendMessage(msg);
      };

      return true;
    }

    /**
     * seat must be 0 to 5, because seatChats has six entries.
     */
    void setSeatChat(int seat, String text)
    {
      seatChats[seat].setMessage(text);
    }

    /**
     * Adds one row per player known to the table state, in the order the enumeration yields them.
     */
    protected void loadPlayers()
    {
      for (final Enumeration e = getTableState().getPlayers(); e.hasMoreElements() == true;)
      {
        final Player player = (Player)e.nextElement();
        addPlayerRow(player.getName());
      };
    }

    /**
     * The first call on an empty list also creates the header row 0. Each player is appended as a
     * new row in column 0 under its display name, so standard users carry the " (Std)" suffix.
     */
    protected void addPlayerRow(String userName)
    {
      if (playerList.getRowCount() == 0)
      {
      // add header of player table
        ListCell cell = new ListCell("Spieler");

        cell.setColor(Color.black);
        cell.setFontName("Arial");
        cell.setFontSize(11);
        cell.setAlign(1);

        playerList.setCell(0, 0, cell);
        playerList.setFirstRowHeader(true);
        playerList.setRowColor(0, new Color(0x78, 0xEB, 0xD7));
      };

      ListCell cell_ = new ListCell(displayName(userName));

      cell_.setColor(Color.white);
      cell_.setFontName("Arial");

      if (parent.getPlayerName().equalsIgnoreCase(cell_.getText()))
      {
        cell_.setFontSize(11);
      }
      else
      {
        cell_.setFontSize(11);
      };

      cell_.setAlign(1);
      playerList.setCell(0, playerList.getRowCount(), cell_);
    }

    /**
     * Rows are matched on the display name, because that is the text addPlayerRow stored.
     */
    protected void removePlayerRow(String userName)
    {
      String userName_ = displayName(userName);

      for (int i = 0; i < playerList.getRowCount(); i++)
      {
        if (playerList.getCell(0, i).getText().equals(userName_))
        {
          playerList.removeRow(i);
          playerList.repaint();
        };
      };
    }

    /**
     * Writes a player's rank and points and moves the row so that the list stays sorted by points,
     * highest first. The row is taken out, then put back before the first row whose points cell is
     * empty or lower, or at the end. Example: existing points 30 and 10 with a new value of 20
     * place the player between them. Rank -1 shows as empty text.
     */
    protected void updatePlayerScore(String player, int round, int tablePoints)
    {
      player = displayName(player);

    // add header of player table (if not available already)
      ListCell cell = playerList.getCell(1, 0);

      // Header cells "#" and "Pkt" are written to columns 1 and 2 of row 0 whenever this test
      // holds.
      if (cell == null || (cell != null && cell.getText() != "Spiele"))
      {
        cell = new ListCell("#");
        cell.setColor(Color.black);
        cell.setFontName("Arial");
        cell.setFontSize(13);
        cell.setAlign(1);
        playerList.setCell(1, 0, cell);

        cell = new ListCell("Pkt");
        cell.setColor(Color.black);
        cell.setFontName("Arial");
        cell.setFontSize(13);
        cell.setAlign(1);
        playerList.setCell(2, 0, cell);
      };

      cell = null;

      int index = -1;

      for (int i = 1; i < playerList.getRowCount(); i++)
      {
        if (playerList.getCell(0, i).getText().equals(player))
        {
          cell = playerList.getCell(0, i);
          index = i;
          break;
        };
      };

      // A name not in the list leaves it unchanged.
      if (cell == null || index == -1)
      {
        return ; // player name not available
      };

      // The row is removed before searching, so the player's old score cannot decide where the row
      // goes. The default position is the end of the shortened list.
      playerList.removeRow(index);
      int insertIndex = playerList.getRowCount();

      for (int row = 1; row < playerList.getRowCount(); row++)
      {
      // compare table points - highest score is on top
        final ListCell point = playerList.getCell(2, row);

        // Only a strictly lower value comes after the new entry, so a player with equal points is
        // placed below those already listed.
        if (point == null || point.getText() == null || point.getText().length() == 0
          || (point != null && point.value < tablePoints))
        {
          playerList.insertRow(row);
          insertIndex = row;
          break;
        };
      };

      if (parent.getPlayerName().contains(cell.getText()))
      {
        cell.setFontSize(11);
      }
      else
      {
        cell.setFontSize(11);
      };
      // The same name cell object is reused, so its colour survives the move.
      playerList.setCell(0, insertIndex, cell);

      String dis = NumberUtil.format(round);

      if (round == -1)
      {
        dis = "";
      };

      cell = new ListCell(dis);
      cell.setColor(Color.white);
      cell.setFontName("Arial");
      cell.setFontSize(12);
      cell.setAlign(1);
      playerList.setCell(1, insertIndex, cell);

      // The points text is plain digits. On a table of type 1 in single-game mode it goes through
      // Currency.format instead.
      dis = String.valueOf(tablePoints);

      // Table type 1 in single-game mode shows points through Currency.format instead of the plain
      // number.
      if (getTableState().getTableType() == 1 &&
        getGame().getTableMode() == 0)
      {
        dis = Currency.format(tablePoints, true);
      };

      cell = new ListCell(dis);

      if (tablePoints > 0)
      {
        cell.setColor(Color.green);
      }
      else if (tablePoints < 0)
      {
        cell.setColor(Color.red);
      }
      else
      {
        cell.setColor(Color.white);
      };
      // The numeric value is kept on the cell, because the text may be currency formatted; the
      // sort above compares this value, not the text.
      cell.value = tablePoints;
      cell.setFontName("Arial");
      cell.setFontSize(13);
      cell.setAlign(1);
      playerList.setCell(2, insertIndex, cell);
    }

    /**
     * Draws a seat's speech bubble. This happens only when the seat has text, its panel state is
     * 1, and its bubble position is 0 to 3. Each position has its own image and offset from a
     * SeatPanel.locate point. The font shrinks from 75 pt until the text is under 142 px wide. The
     * text is then centred 78 px right of the bubble's x, and "Vorbehalt" is drawn in a brownish
     * red.
     */
    public void paintBubble(int seat, Graphics g)
    {
      final String text = bubbleTexts[seat];

      if (text == null || text.length() == 0)
      {
        return ;
      };

      if (seatPanels[seat].getState() != 1)
      {
        return ;
      };

      int           posx = 0, posy = 0;
      BufferedImage img = null;

      if (seatPanels[seat].getBubblePosition() > 3)
      {
        return ; // do not draw bubble at seats 4 or 5
      };

      if (seatPanels[seat].getBubblePosition() == 0)
      {
        posx = SeatPanel.locate(0, this).x - 155;
        posy = SeatPanel.locate(0, this).y - 104;
        img = DokoConsole.getResources().loadImage("iBubblePos3");
      }
      else if (seatPanels[seat].getBubblePosition() == 1)
      {
        posx = SeatPanel.locate(1, this).x + 80;
        posy = SeatPanel.locate(1, this).y + 55;
        img = DokoConsole.getResources().loadImage("iBubblePos1");
      }
      else if (seatPanels[seat].getBubblePosition() == 2)
      {
        posx = SeatPanel.locate(2, this).x - 100;
        posy = SeatPanel.locate(2, this).y + 50;
        img = DokoConsole.getResources().loadImage("iBubblePos2");
      }
      else if (seatPanels[seat].getBubblePosition() == 3)
      {
        posx = SeatPanel.locate(3, this).x - 165;
        posy = SeatPanel.locate(3, this).y - 62;
        img = DokoConsole.getResources().loadImage("iBubblePos3");
      };

    // draw bubble on the screen
      g.drawImage(img, posx, posy, this);
      int stringWidth = 0;
      int stringSize = 0;

      Font font = new Font("Arial", Font.BOLD, 75);

    // shrink the font until the text fits into the bubble
      loop:
      for (float size_ = 75; size_ > 12; size_ -= 1)
      {
        // The loop stops at 13 pt, the last size above 12. Text still too wide at that size is
        // drawn anyway, wider than 142 px.
        font = font.deriveFont(size_);
        g.setFont(font);

        stringWidth = g.getFontMetrics().stringWidth(text);
        stringSize = (int)size_;

        if (stringWidth < 142)
        {
          break loop;
        };
      };

      final Graphics2D g2 = (Graphics2D)g;

      g2.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON));

      if (text.equalsIgnoreCase("Vorbehalt"))
      {
        g2.setColor(new Color(165, 42, 42));
      }
      else
      {
        g2.setColor(new Color(25, 25, 85));
      };

      // Positions 0 and 3 place the text baseline a quarter of the font size below y+50; the
      // others use half of it below y+55.
      if (seatPanels[seat].getBubblePosition() != 0 && seatPanels[seat].getBubblePosition() != 3)
      {
        g2.drawString(text, posx + 78 - (stringWidth / 2), posy + 55 + (stringSize / 2));
      }
      else
      {
        g2.drawString(text, posx + 78 - (stringWidth / 2), posy + 50 + (stringSize / 4));
      };
    }

    /**
     * A call with the current value does nothing; a change shows or hides every player window
     * through refreshPlayerWindows.
     */
    public void setPlayersVisible(boolean visible)
    {
      if (playersVisible == visible)
      {
        return ; // unchanged
      };
      playersVisible = visible;

    // update player windows
      refreshPlayerWindows();
    }

  // METHODS FROM LISTCLICKLISTENER

    @Override
    public void onPlayerClick(PlayerList source, int row, MouseEvent e)
    {
      // A row of -1 means the click missed every row.
      if (row == -1) // no row hit
      {
        return ;
      };

      final ListCell cell = source.getCell(0, row);
      final String playerName = cell.getText();

      if (playerName == null || playerName.length() == 0)
      {
        return ;
      };

      String player = playerName;

    // strip the standard player marker
      if(player.contains("(Std)"))
      {
        // Cuts the last 6 characters, " (Std)", so the popup gets the plain name. Example: "Name
        // (Std)" becomes "Name".
        player = player.substring(0, player.length() - 6);
      };
      showPopup(player, playerList, e.getX(), e.getY());
    }

    /**
     * Tears down this frame's helpers. The closed flag comes first so that queued timer or button
     * events are ignored. The popup, trick view, side panel, list window and timer are stopped and
     * dropped. Then the hand is disposed, the session listeners are unregistered and each seat
     * panel releases the table listener. Afterwards seatPanels is null, so any refresh method
     * would fail.
     */
    public void releaseResources()
    {
    // cancel the periodical update
      closed = true;

      if (updateTask != null)
      {
        updateTask.shutdown();
        updateTask = null;
      };

      if (messagePopup != null)
      {
        messagePopup.dismiss(); // close it
        messagePopup = null;
      };

      if (cardView != null)
      {
        cardView.reset();
        cardView = null;
      };

      if (sidePanel != null)
      {
        sidePanel.removeListeners();
        sidePanel = null;
      };

      if (tableListWindow != null)
      {
        tableListWindow.removeCloseListener(this);
        tableListWindow.setVisible(false); // close it
        tableListWindow.dispose();
        tableListWindow = null;
      };

      // refreshTimer is stopped without a null check, so this method must run only once.
      refreshTimer.stop();
      refreshTimer = null;

      cardHand.dispose();

    // stop listening for table and game events
      DokoConsole.getSession().getTableInfo().unregisterListener(this);
      DokoConsole.getSession().getGame().unregisterListener(this);

      if (seatPanels != null)
      {
        for (int i = 0; i < seatPanels.length; i++)
        {
          seatPanels[i].release(tableListener);
        };
      };

      seatPanels = null;
    }

    /**
     * Inserts a dot before every further group of three digits, counting from the right. Example:
     * 1234567 gives "1.234.567", and 123 stays "123".
     */
    private String formatNumber(int number)
    {
    // insert a dot after every third digit from the right
      String digits = String.valueOf(number);
      String result = "";
      int group = 0;

      for (int i = digits.length() - 1; i >= 0; i--)
      {
        result = String.valueOf(digits.charAt(i)) + result;

        if (++group == 3 && i != 0)
        {
          group = 0;
          result = "." + result;
        };
      };

      return result;
    }

    /**
     * Reads the session's table info on every call rather than caching it.
     */
    protected TableInfo getTableState()
    {
      return DokoConsole.getSession().getTableInfo();
    }

    /**
     * Reads the session's current game on every call rather than caching it.
     */
    public Table getGame()
    {
      return DokoConsole.getSession().getGame();
    }

    /**
     * Looks up the own player in the table state by the account name.
     */
    public Player getOwnPlayer()
    {
      String name = DokoConsole.getSession().getAccount().getName();
      return getTableState().getPlayerByName(name);
    }

    /**
     * Seat states 0 to 5 are real seats. State 6 is a spectator, and 7 or more is a place in the
     * waiting queue.
     */
    public boolean isSeated()
    {
      int seat = getOwnPlayer().getSeatState();

      if (seat >= 0 && seat <= 5)
        return true;
      else
        return false;
    }

    /**
     * Returns the player's seat 0 to 5, or -1 for an unknown name and for spectators and queued
     * players.
     */
    public int seatOfPlayer(String name)
    {
      Player player = getTableState().findPlayer(name);

      if (player == null)
      {
        return -1;
      };

      if (player.getSeatState() >= 0 && player.getSeatState() <= 5)
      {
        return player.getSeatState();
      };

      return -1;
    }

    /**
     * Sets the height kept above the table area. It depends on the window height and the card size
     * setting, and scales cardSize.height. && binds tighter than ||, so setting 3 always gives a
     * third and setting 2 always a half. Setting 0 picks a third below 500 px of height and a half
     * below 620 px. Example: 96 px cards, setting 0, 550 px height gives 48+20 = 68; setting 1
     * gives 116.
     */
    public int getTableTopY()
    {
      int height = getSize().height - getInsets().top - getInsets().bottom;

      if (height < 500 && parent.getSettingsFrame().getCardSize() == 0
        || parent.getSettingsFrame().getCardSize() == 3)
      {
        return cardSize.height / 3 + 20;
      };

      if (height < 620 && parent.getSettingsFrame().getCardSize() == 0
        || parent.getSettingsFrame().getCardSize() == 2)
      {
        return cardSize.height / 2 + 20;
      };

      return cardSize.height + 20;
    }

    /**
     * The fixed 305 px height of the card area. layoutComponents and paintTable both subtract it.
     */
    public int getBottomOffset()
    {
      return 305;
    }

    /**
     * Standard users, meaning any registration level other than 2, are listed with a " (Std)" suffix. Every
     * lookup of list rows has to pass names through here first.
     */
    protected String displayName(String name)
    {
      // When the player store has no record for the name, it is returned unchanged.
      PlayerRecord user = DokoConsole.getSession().getEventHandler().getPlayerStore().findRecord(name);

      if (user != null && user.getRegistrationLevel() != 2)
      {
        return name + " (Std)";
      };

      return name;
    }

    /**
     * Returns an empty string, never null, for an empty seat; callers test the length.
     */
    protected String playerNameAt(int seat)
    {
      Player player = getTableState().getSeatPlayer(seat);

      if (player == null)
      {
        return "";
      };

      return player.getName();
    }

    /**
     * Maps an absolute seat to a screen position for the current game. Playing seats get 0 to 3,
     * counted from the active seat's play position. A seat sitting out gets 4 to 7, based on the
     * position of the seat before it. Any other seat gets 8 plus its number. Example: own play
     * position 2 and the seat's position 1 give (1-2+4)%4 = 3.
     */
    public int relativeSeat(int seat)
    {
      int playIndex = MoveValidator.positionOf(getGame(), seat);

      if (playIndex == -3)
      {
      // a passing seat is placed behind the seat before it
        int rotationSize = getGame().getExtraSeats() + 4;
        // Adding rotationSize-1 steps back one seat without a negative modulo. Example: rotation 5
        // and seat 0 give previous seat 4.
        int previous = relativeSeat((seat + (rotationSize - 1)) % rotationSize);

        if (previous == 0)
        {
          return 4;
        };

        if (previous == 1)
        {
          return 5;
        };

        if (previous == 2)
        {
          return 6;
        };

        return 7;
      };

      if (playIndex < 0)
      {
        return 8 + seat;
      };

      // When the active seat itself sits out, the next seat's play position stands in for it. A
      // negative result, as for a spectator, falls back to 0.
      int ownIndex = MoveValidator.positionOf(getGame(), activeSeat);

      if (ownIndex == -3)
      {
        int next = (activeSeat + 1) % (getGame().getExtraSeats() + 4);
        ownIndex = MoveValidator.positionOf(getGame(), next);
      };

      if (ownIndex < 0)
      {
        ownIndex = 0;
      };

      // Adding 4 keeps the difference non-negative before the modulo.
      return (playIndex - ownIndex + 4) % 4;
    }

    /**
     * Sends one command with an optional single argument over the DK channel through the console
     * instance.
     */
    public void sendCommand(String command, String argument)
    {
      final Message message = new Message("DK", command);

      if (argument != null)
      {
        message.add(argument);
      };

      DokoConsole.getInstance().sendMessage(message);
    }

    /**
     * Acts on the stored field, not on the window argument, and clears it so openTableList builds
     * a new window next time.
     */
    @Override
    public void onListWindowClosed(TableListWindow window)
    {
      tableListWindow.setVisible(false);
      tableListWindow.removeCloseListener(this);
      tableListWindow.dispose();
      tableListWindow = null;
    }

    /**
     * Timer ticks are handled first and return early. Every other source puts focus back in the
     * input line. The chat toggle saves the setting and refreshes the view. The remaining buttons
     * and the input line each send a message or open a dialog.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (closed)
      {
        return ; // table is about to be closed
      };

      // Only a visible play button whose text starts with "Warte" is refreshed, so that its
      // waiting seconds count down.
      if (e.getSource() == refreshTimer)
      {
        if (playCardButton.isVisible() && playCardButton.getText().startsWith("Warte"))
        {
          refreshPlayButton();
        };
        return ;
      };
      inputField.requestFocusInWindow();

      if (e.getSource() == chatToggle)
      {
      // save status and refresh layout
        DokoConsole.getInstance().getSettingsFrame().setChatOff(! chatToggle.isSelected(), true);
        refreshChatToggle();
        refreshChatState();

        if (DokoConsole.getInstance().getSettingsFrame().isChatOff())
        {
          JOptionPane.showMessageDialog(this, "<html>Du möchtest Dich nicht am Chat "
            + "beteiligen.<br>Die Chatmeldungen der anderen Spieler werden "
            + "unterdrückt<br>und Deine Chatfunktion ist deaktiviert.</html>");
          toFront();
        }
        else
        {
          // With chat back on at an open or tinted chat mode, the placeholder text left by
          // refreshChatState is cleared from the input line.
          if (getTableState().getChatMode() == 0 ||
            getTableState().getChatMode() == 1)
          {
            inputField.setText("");
          };
        };
        return ;
      };

      // The message is prepared for every branch below but is sent only by the hesitate and chat
      // branches.
      final Message message = new Message();

      message.setChannel("DK");

      if (e.getSource() == seatButton)
      {
        leaveTable(false);
      }
      else if (e.getSource() == hesitateButton)
      {
        message.add("Zoegern");
        parent.sendMessage(message);
      }
      else if (e.getSource() == readyButton)
      {
        // Nothing happens while the session reports busy.
        if (DokoConsole.getSession().isBusy(this))
        {
          return ;
        };
        confirmSeating();
      }
      else
      if (e.getSource() == inputField)
      {
        if (DokoConsole.getSession().isBusy(this))
        {
          return ;
        };

        // The 6 characters of "/kieb " are cut off to get the name. "/kiebstop" has no space after
        // "kieb", so it does not match here and reaches the next branch.
        if (inputField.getText().startsWith("/kieb "))
        {
          if (! startKibitz(inputField.getText().substring(6)))
          {
            showError("Bitte gib einen gültigen Spielernamen ein, bei dem Du "
              + "kiebitzen möchtest. Der Spieler muss zur Zeit am Tisch sitzen.");
          };
          inputField.setText("");
        }
        else if (inputField.getText().startsWith("/kiebstop"))
        {
          // The input text is not cleared in this branch.
          stopKibitz();
        }
        else if (inputField.getText().startsWith("/?")
          || inputField.getText().startsWith("/hilfe")
          || inputField.getText().startsWith("/help")
          || inputField.getText().startsWith("/befehle"))
        {
          // Opening the dialog is the whole effect; the reference is dropped right away.
          HelpDialog dialog = new HelpDialog();

          inputField.setText("");
          dialog = null;
        }
        else
        if (inputField.getText().startsWith("/regeln")
          || inputField.getText().startsWith("/ddvregeln")
          || inputField.getText().startsWith("/regelwerk"))
        {
          // Opens the help dialog on the rules page.
          HelpDialog dialog = new HelpDialog();

          dialog.open("http://www.cardgame.example/client/ingamehelp/dokoquick.php");
          inputField.setText("");
          dialog = null;
        }
        else
        if (inputField.getText().startsWith("/dodgeregeln"))
        {
          // Tested before "/dodge" because that shorter prefix would also match this command. The
          // input text is kept.
          DokoConsole.getInstance().openUrl("http://www.cardgame.example/dodge");
          return ;
        }
        else
        if (inputField.getText().startsWith("/dodge"))
        {
          String text = inputField.getText();

          inputField.setText("");

          DodgeTable table = parent.getDodgeTable();

          if (table == null)
          {
            showError("Bitte betritt einen Dodgetisch, bevor Du diese Information abfragst.");
            return ;
          };

          String name = parent.getPlayerName();
          // The optional second word replaces the own name. The output uses the name as spelled in
          // the entry.
          String args[] = TextUtil.split(text, " ");

          if (args.length > 1 && args[1].length() > 0)
          {
            name = args[1];
          };

          DodgeEntry entry = table.findEntry(name);

          if (entry == null)
          {
            showError(name + " ist nicht in der Dodgewertung geführt.");
            return ;
          };
          name = entry.getName();

          showError(">>> " + name + " : " + entry.getPoints()
            + " Dodgepunkte in " + entry.getGames() + " Spielen.");
          showError(">>> " + name + " ist mit " + entry.getScore() + " Wertungspunkten"
            + " auf Platz " + entry.getRank() + " von " + table.getSize() + ".");
        }
        else
        {
          // Any other text is sent as a chat broadcast, unless the account is muted or the text is
          // too long.
          message.add("Chat"); // send to the server via broadcast

          // A mute with an end time shows that time in the local format; one without shows a plain
          // notice.
          if (DokoConsole.getSession().getAccount().isMuted(DokoConsole.getInstance().getPlayerName()))
          {
            long until = DokoConsole.getSession().getAccount().getMuteUntil();

            if (until > 0)
            {
              DokoConsole.getInstance().showMessage(this, "Deine Chatfunktion ist bis <b>"
                + (new Date(until)).toLocaleString() + "</b> deaktiviert.",
                JOptionPane.ERROR_MESSAGE);
            }
            else
            {
              DokoConsole.getInstance().showMessage(this, "Deine Chatfunktion ist deaktiviert.",
                JOptionPane.ERROR_MESSAGE);
            };
          }
          else
          {
            // Text over 500 characters is refused and kept in the field for editing. Empty text is
            // not sent.
            if (inputField.getText().length() > 500)
            {
              DokoConsole.getInstance().showMessage(this, "Deine Chatnachricht ist zu lang. "
                + "Bitte maximal 500 Zeichen benutzen.",
                JOptionPane.ERROR_MESSAGE);
            }
            else
            if (inputField.getText().length() != 0)
            {
              message.add(inputField.getText());
              parent.sendMessage(message);
              inputField.setText("");
            };
          };
        };
      }
      else if (e.getSource() == tableMenuButton)
      {
        // The table menu button opens the help dialog.
        openHelp();
      }
      else if (e.getSource() == playCardButton)
      {
        cardHand.playSelectedCard();
      }
      else if (e.getSource() == listButton)
      {
        openTableList();
      }
    }

  // METHODS FROM WINDOWLISTENER

    public void windowOpened(WindowEvent e)
    {
      // not required
    }

    /**
     * The window is not disposed here. A busy session ignores the close. Otherwise size and
     * location are stored for the next frame and a full leave is requested. leaveTable may refuse
     * a seated player during a running game, and then the window stays open.
     */
    public void windowClosing(WindowEvent e)
    {
      if (DokoConsole.getSession().isBusy(this))
      {
        return ;
      };

      windowSize = getSize();
      windowLocation = getLocation();
      leaveTable(true);
    }

    public void windowClosed(WindowEvent e)
    {
      // not required
    }

    public void windowIconified(WindowEvent e)
    {
      // not required
    }

    public void windowDeiconified(WindowEvent e)
    {
      //  not required
    }

    public void windowActivated(WindowEvent e)
    {
      // not required
    }

    public void windowDeactivated(WindowEvent e)
    {
      // not required
    }

  // METHODS FROM MOUSELISTENER

    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * A plain left click on the game number label opens the previous game's page in a new browser
     * window. That happens only when a previous game number exists, and it ends handling for the
     * label. Presses on the table panel go to the hand. Other sources are ignored.
     */
    public void mousePressed(MouseEvent e)
    {
      if (e.getSource() == gameNumberLabel)
      {
        // Equality with BUTTON1_MASK excludes a left click with a modifier key held down.
        if (e.getModifiers() == InputEvent.BUTTON1_MASK &&
          DokoConsole.getSession().getTableInfo().getPreviousGameNumber() != 0)
        {
          URL url = null;

          try
          {
            url = new URL("http://www.cardgame.example/spiele/" +
              String.valueOf(DokoConsole.getSession().getTableInfo().getPreviousGameNumber()));
            parent.showDocument(url, "_blank");

          }
          catch (MalformedURLException e1)
          {
          }
        };
        return ;
      };

      if (e.getSource() != tablePanel)
      {
        return ;
      };

      // Any press other than a plain left button, including a left press with a modifier key held,
      // plays the selected card first. The click is still passed to the hand afterwards.
      if (e.getModifiers() != InputEvent.BUTTON1_MASK)
      {
        cardHand.playSelectedCard();
      };

      // The same height as in paintTable, so click hit-testing in the hand matches what was
      // drawn.
      int h = bottomPanel.getLocation().y - getTableTopY();
      cardHand.handleClick(e, h);
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

  // METHODS FROM COMPONENTLISTENER

    public void componentResized(ComponentEvent e)
    {
      // Each correction calls setSize, which raises a new resize event, and the layout runs only
      // once both bounds hold. Example: 600x400 becomes 645x400, then 645x480 on the next event,
      // and that event lays the window out.
      if (getSize().width < MIN_WIDTH)
      {
        setSize(MIN_WIDTH, getSize().height);
        return ;
      }
      else if (getSize().height < MIN_HEIGHT)
      {
        setSize(getSize().width, MIN_HEIGHT);
        return ;
      };

      layoutComponents();
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    public void componentShown(ComponentEvent e)
    {
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    /**
     * The scroll bar registers this listener, so focus it gains is passed straight on to the chat
     * input line.
     */
    public void focusGained(FocusEvent e)
    {
      inputField.requestFocus();
    }

    public void focusLost(FocusEvent e)
    {
    }

    /**
     * Rebuilds the whole view from session state. ZKAll server messages call it. The trick and
     * preview update before the buttons that depend on isTrickPending. The seat panels are renamed
     * near the end, after their flags are set.
     */
    void refreshAll()
    {
      refreshTitle();
      refreshChatState();

      cardView.updateTrick(getGame());
      cardView.updatePreview(getGame());

      refreshPlayButton();
      refreshHesitateButton();
      refreshHesitateLabel();
      refreshReadyButton();
      refreshSeatLabels();
      refreshSeatMarkers();
      refreshSeatStates();
      refreshReserved();
      refreshListButton();
      sidePanel.updateBidding(getGame(), getOwnPlayer().getSeatState(), cardHand.getCards());
      refreshGameNumber();
      refreshGameTypeLabel();
      refreshStatusText();
      refreshSeatButton();
      refreshSeatPlayers();
      refreshPlayerWindows();
      refreshPlayerColors();
      refreshListScores();
      refreshChatToggle();
      repaint();
    }

  // METHODS

    private void markPoints(Point[] points)
    {
    }

    /**
     * Sets each panel's screen position from relativeSeat, and its name from the seat's player or
     * null.
     */
    protected void refreshSeatPlayers()
    {
      for (int i = 0; i < seatPanels.length; i++)
      {
        final int relSeat = relativeSeat(i);
        seatPanels[i].setRelativePosition(relSeat);

        final Player player = getTableState().getSeatPlayer(i);

        if (player == null)
        {
          seatPanels[i].setPlayerName(null);
        }
        else
        {
          seatPanels[i].setPlayerName(player.getName());
        };
      };
    }

    /**
     * Sets the per-seat panel flags. Flag 0 shows the balance, 1 the rating, 2 the dealer, 3 the
     * team seat from the round analysis and 4 the spectators. Flag 5 marks hesitation, and flag 6
     * a round status of -2 with the seat label. Each panel is repainted after its flags change.
     */
    private void refreshSeatStates()
    {
    // determine state of seat panels
      int dealerSeat = MoveValidator.resolveSeat(getGame());

      // In single-game mode up to phase 3, the dealer marker moves to the next of the four seats.
      if (dealerSeat != -1 && getGame().getTableMode() == 0 &&
        getGame().getGamePhase() <= 3)
      {
        dealerSeat = (dealerSeat + 1) % 4;
      };
      // The team seat is looked up only from phase 8 on, except in phase 11, and is turned from a
      // play position into a seat number.
      int reSeat = -1;

      if (getGame().getGamePhase() >= 8
        && getGame().getGamePhase() != 11)
      {
        RoundAnalysis report = new RoundAnalysis(getGame().getRound());

        reSeat = report.weddingSeat();

        if (reSeat >= 0)
        {
          reSeat = MoveValidator.seatAt(getGame(), reSeat);
        };
      };

    // ratings are hidden at tables labelled "König"
      boolean kingTable = TextUtil.contains(DokoConsole.getSession().getTableInfo().getTableLabel(), "König", true);
      // Stays -1 until at least one rotation has been played.
      int hesitateSeat_ = -1;

      if (getGame().getPlayedRotations() > 0)
      {
        final int declineSeat = MoveValidator.leadSeat(getGame());

        if (declineSeat >= 0 && getGame().getGamePhase() <= 3)
        {
          // Up to phase 3 the marker moves to the following seat. Example: rotation size 5 and
          // lead seat 4 give seat 0.
          hesitateSeat_ = (declineSeat + 1) % (getGame().getExtraSeats() + 4); // shift
        }
        else if (declineSeat >= 0)
        {
          hesitateSeat_ = declineSeat;
        }
      };

      for (int i = 0; i < seatPanels.length; i++)
      {
        final Player player = DokoConsole.getSession().getTableInfo().getSeatPlayer(i);

        seatPanels[i].setFlag(2, dealerSeat == i);
        seatPanels[i].setFlag(3, reSeat == i);

        // Ratings are shown unless the table is labelled "König", and a rating of 1 is not shown.
        if (kingTable == false && player != null && player.getRating() != 1)
        {
          seatPanels[i].setFlag(1, true);
          seatPanels[i].setRating(player.getRating());
        }
        else
        {
          seatPanels[i].setFlag(1, false);
        };

      // spectators
        int kcount = spectators[i].size();
        // The spectator text is set only for one or more spectators. With none, only the flag is
        // cleared.
        seatPanels[i].setFlag(4, kcount > 0);

        if (kcount == 1)
        {
          seatPanels[i].setSpectatorText((String)spectators[i].elementAt(0));
        }
        else if (kcount > 1)
        {
          seatPanels[i].setSpectatorText(String.valueOf(kcount) + " Kiebitze");
        };

      // hesitation
        seatPanels[i].setFlag(5, hesitateSeat_ == i);

        if (hesitateSeat_ == i)
        {
          final Player declPlayer = getTableState().getSeatPlayer(i);

          if (declPlayer != null)
          {
            seatPanels[i].setHesitateText(declPlayer.getName());
          };
        };

      // sad face / hold out
        if (player != null && player.getRoundStatus() == -2)
        {
          seatPanels[i].setFlag(6, true);
          seatPanels[i].setStatusText(getTableState().getSeatLabel(i));
        }
        else
        {
          seatPanels[i].setFlag(6, false);
        };

        // The balance flag is shown only on tables of type 1 and only for a positive balance.
        if (player != null && getTableState().getTableType() == 1
          && player.getBalance() > 0)
        {
          seatPanels[i].setFlag(0, true);
          seatPanels[i].setBalance(player.getBalance());
        }
        else
        {
          seatPanels[i].setFlag(0, false);
        };

        seatPanels[i].repaint();
      };
    }

    /**
     * Shows "Reserviert" above empty seats that are held for reserved players, and only while the
     * table has not started. The seats are walked from the highest down. The first counter empty
     * seats stay unlabelled, and every later empty seat gets a label. Example: four seats with 3,
     * 2 and 1 empty and a counter of 1 leave seat 3 free and label seats 2 and 1.
     */
    private void refreshReserved()
    {
      final Table      game = getGame();
      boolean         showReserved = (game.getTableMode() == 1
        && game.getGamePhase() == 0) || (game.getTableMode() == 0
        && game.getStarter() == -1);

      if (showReserved == false)
      {
        for (int i = 0; i < reservedLabels.length; i++)
        {
          reservedLabels[i].setVisible(false);
        };

        return ;
      };

      // The number of empty seats still open to anyone, as counted by ReservationCounter.
      int counter = ReservationCounter.countUnreservedSeats(getTableState(), getGame());
      final int numSeats = game.getExtraSeats() + 4;

      for (int index = numSeats - 1; index >= 0; index--)
      {
        final int seat = index;

        if (getTableState().getSeatPlayer(seat) != null)
        {
        // don't draw reserved labels at seated players
          reservedLabels[index].setVisible(false);
          continue;
        };

      // position remained unused
        String tooltip = null;

        // The tooltip lists every reservation of the table, not only the one for this seat.
        if (counter <= 0)
        {
          if (tooltip == null)
          {
            tooltip = "<html><table width=150><tr><td>An diesem Tisch sind "
              + "<b>Sitzplätze</b> für folgende Spieler <b>reserviert</b> : <ul>";

            for (final Enumeration e = getTableState().getReservations(); e.hasMoreElements();)
            {
              final Reservation reserved = (Reservation)e.nextElement();

              tooltip += "<li>" + reserved.getName() + "</li>";
            };
            tooltip += "</ul></td></tr></table></html>";
          };

          // The label sits 4 px left of and 25 px above the seat marker that paintTable draws at
          // the same position.
          final Point p = seatLocation(true, seat, numSeats);

          reservedLabels[index].setLocation(p.x - 4, p.y - 25);
          reservedLabels[index].setToolTipText(tooltip);
          reservedLabels[index].setVisible(true);
        }
        else if (counter > 0)
        {
          reservedLabels[index].setVisible(false);
        };
        // Only empty seats reach this step, so only they use up the unreserved count.
        counter--;
      };
    }

    /**
     * Shows or hides one avatar window per player. A window is shown when avatars are on, the
     * player has an address, sits on seats 0 to 5, and has a screen position of 3 or less. Windows
     * are created only when first needed and are hidden, never closed, when not shown.
     */
    private void refreshPlayerWindows()
    {
      for (final Enumeration e = getTableState().getPlayers(); e.hasMoreElements();)
      {
        boolean show = true;
        final Player player = (Player)e.nextElement();
        PlayerWindow poWindow = null;

        if (playersVisible == false)
        {
          show = false;
        }
        else if (player.getAddress().length() == 0) // no address available
        {
          show = false;
        }
        else if (player.getSeatState() > 5) // not seated
        {
          show = false;
        }
        else if (relativeSeat(player.getSeatState()) > 3) // unused position
        {
          show = false;
        };

        poWindow = (PlayerWindow)playerWindows.get(player.getName());

        // No window is built for a player who is not to be shown.
        if (show == false && poWindow == null)
        {
          continue;
        }
        else if (poWindow == null)
        {
          poWindow = new PlayerWindow(overlay, this, player.getAddress());
          playerWindows.put(player.getName(), poWindow);
        };

      // adjust poWindow position to match relative position
        if (show)
        {
          // The position is updated only for shown windows, so a hidden window keeps its last
          // position.
          poWindow.setPosition(relativeSeat(player.getSeatState()));
        };

        poWindow.setVisible(show);
      };
    }

    protected void refreshPlayerColors()
    {
      for (final Enumeration e = getTableState().getPlayers(); e.hasMoreElements();)
      {
        final Player player = (Player)e.nextElement();

        updatePlayerColor(player.getName());
      };
    }

    /**
     * Colours a player's list row by seat state. Seated players are green, or orange while the
     * game runs and their round status is not 1. Queued players are yellow and spectators white.
     * An unknown name changes nothing.
     */
    protected void updatePlayerColor(String playerName)
    {
      final Player player = getTableState().getPlayerByName(playerName);

      if (player == null)
      {
        return ;
      };

      final int seatState = player.getSeatState();
      playerName = displayName(playerName);

      // i advances only on a mismatch; the loop ends at the first matching row.
      for (int i = 0; i < playerList.getRowCount();)
      {
        final ListCell cell = playerList.getCell(0, i);

        if (! cell.getText().equals(playerName))
        {
          i++;
          continue;
        };

      // set color of cell in compliance with player's state
        if (seatState >= 0 && seatState <= 5)
        {
          if (player.getRoundStatus() != 1 && getGame().getGamePhase() != 0)
          {
            cell.setColor(new Color(0xff, 0xa5, 0x00));
          }
          else
          {
            cell.setColor(Color.green);
          };
        }
        else if (seatState >= 7)
        {
          cell.setColor(Color.yellow);
        }
        else
        {
          cell.setColor(Color.white);
        };
        playerList.setCell(0, i, cell);
        break;
      };
      repaint();
    }

    /**
     * Works only for lists with rules. Each seated player gets the current game index and the
     * score at their seat. Everyone else gets rank 0 and 0 points. Before the first game the index
     * falls back to the rule capacity.
     */
    private void refreshListScores()
    {
      if (getGame().getTableMode() != 1 ||
        getGame().getRules() == null)
      {
        return ;
      };

      final int[] values = getGame().getRules().getPlayerScores();
      int current = getGame().getRules().getNextGameIndex() - 1;

      if (current < 0)
      {
        current = getGame().getRules().getCapacity();
      };

      for (final Enumeration e = getTableState().getPlayers(); e.hasMoreElements();)
      {
        final Player player = (Player)e.nextElement();
        final int seatState = player.getSeatState();

        if (seatState >= 0 && seatState <= 5)
        {
          updatePlayerScore(player.getName(), current, values[seatState]);
        }
        else
        {
          updatePlayerScore(player.getName(), 0, 0);
        };
      };
    }

    private void updateCountdownLabel()
    {
      final int value = getCountdownValue();

      // A value of 0 hides all three labels.
      if (value == 0)
      {
        countdownLabel.setVisible(false);
        remainingLabel.setVisible(false);
        cardsLabel.setVisible(false);
        return ;
      };

      // A beep sounds for values 1 to 3 on every call that reaches here.
      if (value <= 3 && value != 0)
      {
        DokoConsole.getResources().playSound("aBeep");
      };
      countdownLabel.setText(String.valueOf(value));

      // Above 48 the number is orange, from 9 to 48 a fixed RGB orange, and from 1 to 8 red.
      if (value > 48)
      {
        countdownLabel.setForeground(Color.orange);
      }
      else if (value >= 9)
      {
        countdownLabel.setForeground(new Color(0xff, 0xa5, 0x00));
      }
      else if (value > 0)
      {
        countdownLabel.setForeground(Color.red);
      };

      // Three-digit numbers are drawn at 40 pt so they fit the 70 px wide label.
      if (value > 99)
      {
        countdownLabel.setFont(new Font("Arial", Font.BOLD, 40));
      }
      else
      {
        countdownLabel.setFont(new Font("Arial", Font.BOLD, 60));
      };
      countdownLabel.setVisible(true);
      remainingLabel.setVisible(true);
      cardsLabel.setVisible(true);
    }

    /**
     * Changing the active seat rotates all seat panels and avatar windows. A call with the current
     * seat does nothing.
     */
    private void setActiveSeat(int seat)
    {
      if (activeSeat == seat)
      {
        return ; // no change
      };

      activeSeat = seat;

    // reshape seats
      refreshSeatPlayers();

    // update player windows
      refreshPlayerWindows();
    }

    /**
     * Plays a sound after a complete trick of at least 40 card points. The own seat must be in a
     * party that the round analysis can name from its hand, and the trick must go either to the
     * own seat or to a seat of the same party.
     */
    private void checkFoxAnnounce()
    {
      final int seatState = getOwnPlayer().getSeatState();

      if (seatState < 0 || seatState > 5)
      {
        return ; // observer, no sound playback required
      };

      final GameState round = getGame().getRound();
      final CardStack list = round.getCurrentTrick();

    // only complete tricks worth at least 40 points count
      if (list == null || list.size() < 4 || Calc.cardPoints(list) < 40)
      {
        return ;
      };

      final RoundAnalysis report = new RoundAnalysis(round);
      final int seatRel = MoveValidator.positionOf(getGame(), seatState);
      // A result of 0 means the own party is not known yet, so no sound plays.
      final int ownParty = report.seatResultWith(seatRel, cardHand.getCards());

      if (ownParty == 0)
      {
        return ;
      };

    // determine who took the trick
      final int winnerCard = Calc.winnerIndex(list, report.leadKind(),
        getGame().getRound().secondDulleWins());
      // Converts the winning card's index into the seat that played it, using the trick count for
      // the lookup.
      final int winnerSeat = round.seatOfCardInTrick(winnerCard, round.countTricks(true));
      final int winnerParty = report.seatResult(winnerSeat);

      if (winnerSeat != seatRel && winnerParty != ownParty)
      {
        return ;
      };
      DokoConsole.getResources().playSound("aFuchs");
    }

    /**
     * Plays the your-turn sound once per stretch in which the own seat's state is anything other
     * than -1, 0 or 1. Leaving that stretch, or leaving the seats, resets the flag. While the seat
     * manager is inactive, the flag is left unchanged.
     */
    private void playTurnSound()
    {
      if (getGame().getSeatManager().isActive() == false)
      {
        return ;
      };
      final int seat = getOwnPlayer().getSeatState();

      if (seat < 0 || seat > 5)
      {
        turnSoundPlayed = false;
        return ;
      };

    // player seated
      int state = getGame().getSeatManager().getState(seat);
      boolean play = state != -1 && state != 0 && state != 1;

      if (play == false)
      {
        turnSoundPlayed = false;
        return ;
      };

      if (turnSoundPlayed)
      {
        return ; // already played this sound
      };
      DokoConsole.getResources().playSound("aYourTurn");
      turnSoundPlayed = true;
    }

    /**
     * The button is visible only for a seated player whose checkReady result is 1. Before a list
     * starts it names the number of games: (rounds + solos) times seats. Example: 5 rounds and 1
     * solo at 4 seats give 24 games. Each style re-centres the button, keeping the y from
     * layoutComponents.
     */
    private void refreshReadyButton()
    {
      final int seat = getOwnPlayer().getSeatState();

      if (seat < 0 || seat > 5)
      {
        readyButton.setVisible(false);
        return ; // observer mode
      };
      final int ready = MoveValidator.checkReady(getGame(), seat);

      if (ready != 1)
      {
        readyButton.setVisible(false);
        return ;
      };

      if (getGame().getTableMode() == 1 && getGame().getGamePhase() == 0)
      {
        final int games = (getGame().getRoundCount() + getGame().getSoloCount()) *
          (getGame().getExtraSeats() + 4);
        readyButton.setFont(playCardButton.getFont());
        readyButton.setText("Bereit für Liste (" + String.valueOf(games) + " Spiele)");
        readyButton.setBounds((getSize().width / 2) - 100, readyButton.getLocation().y, 200, 30);
      }
      else
      {
        readyButton.setText("Bereit");
        readyButton.setFont(new Font("Arial", Font.BOLD, 22));
        readyButton.setBounds((getSize().width / 2) - 65, readyButton.getLocation().y, 130, 40);
      };
      readyButton.setVisible(true);
    }

    /**
     * Builds the window title from a status prefix, the table number, name and label, the leader
     * and the rotation count. The prefix is a countdown if one is running. Otherwise it is
     * "Bereit?" when the table is full and the own seat not ready, or the taken seats such as
     * "3/4". The title is set only when the text changed.
     */
    void refreshTitle()
    {
      String title = "";
      final int rotationSize = getGame().getExtraSeats() + 4;
      final int count = getTableState().getPlayCount(); // count of taken seats
      final int seatState = getOwnPlayer().getSeatState();
      int remaining = getCountdownValue();

      if (remaining > 0)
      {
        title = String.valueOf(remaining) + " Karten zu spielen - ";
      }
      else if (seatState >= 0 && seatState <= 5 && count == getGame().getExtraSeats() + 4
        && getGame().getPlayer(seatState).isReady() == false)
      {
        title = "Bereit? - ";
      }
      else if (seatState >= 0 && seatState <= 5 && count < rotationSize)
      {
        title = String.valueOf(count) + "/" + String.valueOf(rotationSize) +
          " Plätze besetzt - ";
      };

      // The table part appears only with a number above 0 and a non-empty name. Chat modes 2 and 3
      // add the quiet-table tag.
      if (DokoConsole.getSession().getTableInfo().getTableNumber() > 0
        && DokoConsole.getSession().getTableInfo().getTableName() != null
        && DokoConsole.getSession().getTableInfo().getTableName().length() > 0)
      {
        title += "Tisch " + DokoConsole.getSession().getTableInfo().getTableNumber()
          + " " + DokoConsole.getSession().getTableInfo().getTableName() + " |"
          + DokoConsole.getSession().getTableInfo().getTableLabel() + "|";

        if (DokoConsole.getSession().getTableInfo().getChatMode() == 2
          || DokoConsole.getSession().getTableInfo().getChatMode() == 3)
        {
          title += " [Stiller Tisch]";
        };
      };

      if (DokoConsole.getSession().getTableInfo().getLeaderName().length() > 0)
      {
        title += " - " + DokoConsole.getSession().getTableInfo().getLeaderName() + " ist Tischleiter";
      };

      final int count_ = getGame().getRotationCount();
      final int rot = getGame().getPlayedRotations();

      // Singular and plural rotation texts; the part is left out unless the table is full.
      if (count_ > 1 && count == rotationSize)
      {
        title += " - " + String.valueOf(rot) + " von " + String.valueOf(count_) +
          " Rotationsplätzen belegt";
      }
      else if (count_ == 1 && count == rotationSize)
      {
        title += " - " + String.valueOf(rot) + " von " + String.valueOf(count_) +
          " Rotationsplatz belegt";
      };

      if (! getTitle().equals(title))
      {
        setTitle(title);
      };
    }

    /**
     * Chat mode 0 gives a normal white input line and mode 1 a tinted but enabled one, both only
     * while chat is not switched off. Anything else disables the line and shows a centred notice.
     * For modes other than 2 and 3 with chat on, the line is disabled without a notice.
     */
    void refreshChatState()
    {
      final int chatMode =
        DokoConsole.getSession().getTableInfo().getChatMode();

      if (chatMode == 0 &&
        DokoConsole.getInstance().getSettingsFrame().isChatOff() == false)
      {
        inputField.setBackground(Color.white);
        inputField.setEnabled(true);
        inputField.setHorizontalAlignment(JTextField.LEFT);
        inputField.setFont(new Font("Tahoma", Font.PLAIN, 12));
      }
      else if (chatMode == 1 &&
        DokoConsole.getInstance().getSettingsFrame().isChatOff() == false)
      {
        inputField.setBackground(new Color(205, 183, 158));
        inputField.setEnabled(true);
        inputField.setHorizontalAlignment(JTextField.LEFT);
        inputField.setFont(new Font("Tahoma", Font.PLAIN, 12));
      }
      else
      {
    // chat disabled
        inputField.setBackground(Color.gray);
        inputField.setEnabled(false);
        inputField.setHorizontalAlignment(JTextField.CENTER);
        inputField.setFont(new Font("Tahoma", Font.BOLD, 12));

        if (DokoConsole.getInstance().getSettingsFrame().isChatOff())
        {
          inputField.setText("---- Du möchtest Dich nicht am Chat beteiligen ----");
        }
        else if (chatMode == 2)
        {
          inputField.setText("---- Der Tischleiter hat STILLER TISCH aktiviert ----");
        }
        else if (chatMode == 3)
        {
          inputField.setText("---- Ein ehemaliger Tischleiter hat STILLER TISCH aktiviert ----");
        };
      };
    }

    /**
     * Shows "Spiel #" with the game number, dot-grouped, and the previous number when it is above
     * 0. The label is hidden while there is no game number.
     */
    void refreshGameNumber()
    {
      final TableInfo info = DokoConsole.getSession().getTableInfo();

      if (info != null && info.getGameNumber() > 0)
      {
        String text = "Spiel #" + formatNumber(info.getGameNumber());

        if (info.getPreviousGameNumber() > 0)
        {
          text += " (vorher #" + formatNumber(info.getPreviousGameNumber()) + ")";
        };

        gameNumberLabel.setWidth(100);
        gameNumberLabel.setText(text);
        gameNumberLabel.setVisible(true);
      }
      else
      {
        gameNumberLabel.setVisible(false);
      };
    }

    /**
     * Hidden before phase 8. From then on it shows the game kind suffix, led by the seat label of
     * the soloist, or of the team seat when there is no soloist. Kinds of 10 and up are reduced by
     * 9 before the suffix lookup. Example: kind 11 becomes 2.
     */
    public void refreshGameTypeLabel()
    {
      if (getGame().getGamePhase() < 8)
      {
        gameTypeLabel.setVisible(false);
        return ; // no announcement yet
      };

      final RoundAnalysis report = new RoundAnalysis(getGame().getRound());
      int soloType = report.leadKind();
      if (soloType >= 10)
      {
        soloType = soloType - 9;
      };

      int seat = report.soloSeat();
      int teamSeat = report.weddingSeat();

      if (seat < 0 && teamSeat == -1)
      {
        gameTypeLabel.setText(Calc.gameSuffix(soloType));
      }
      else if (seat < 0 && teamSeat != -1)
      {
        final int index = MoveValidator.seatAt(getGame(), teamSeat);
        String newText = getTableState().getSeatLabel(index);

        newText += Calc.gameSuffix(soloType);
        gameTypeLabel.setText(newText);
      }
      else
      {
        final int index = MoveValidator.seatAt(getGame(), seat);
        String newText = getTableState().getSeatLabel(index);

        newText += Calc.gameSuffix(soloType);
        gameTypeLabel.setText(newText);
      };
      gameTypeLabel.setVisible(true);
    }

    /**
     * ">>" is shown while chat is off and "<<" while it is on.
     */
    void refreshChatToggle()
    {
      if (DokoConsole.getInstance().getSettingsFrame().isChatOff())
      {
        chatToggle.setText(">>");
      }
      else
      {
        chatToggle.setText("<<");
      };
    }

    /**
     * Picks the seat button's text from the own seat state. Queued players can stop waiting. A
     * spectator whose remembered seat is still empty during a running game can continue. Other
     * spectators can sit down, and seated players can stand up.
     */
    void refreshSeatButton()
    {
      final int seat = getOwnPlayer().getSeatState();
      final String playerName = getOwnPlayer().getName();

      if (seat >= 7)
      {
      // queued for this table
        seatButton.setText("Nicht länger warten");
      }
      else if (getGame().getGamePhase() > 0 && seat == 6
        && getTableState().seatIndexOf(playerName) != -1
        && getTableState().getSeatPlayer(getTableState().seatIndexOf(playerName)) == null)
      {
      // game is running and the player's former seat is still free
        seatButton.setText("Spiel fortsetzen");
      }
      else if (seat == 6)
      {
        seatButton.setText("An Tisch setzen");
      }
      else
      {
        seatButton.setText("Vom Tisch aufstehen");
      };
    }

    /**
     * Shows the state of the play button from MoveValidator.checkCard. -6 means following suit is
     * required, -5 that no card is chosen, and -7 and -8 are waits with seconds counting down. A
     * result of 0 or more enables the button, and any other result hides it. Example: trickWait 17
     * gives 4-1 = 3 seconds.
     */
    public void refreshPlayButton()
    {
      final int seat = getOwnPlayer().getSeatState();

      // Spectators, queued players and a trick still on display hide the button.
      if (seat < 0 || seat > 5 || cardView.isTrickPending())
      {
        playCardButton.setVisible(false);
        return ;
      };

      final Card selCard = cardHand.getSelectedCard();
      final int permission = MoveValidator.checkCard(getGame(), seat,
        selCard, cardHand.getCards());

      if (permission == -6)
      {
        playCardButton.setVisible(true);
        playCardButton.setEnabled(false);
        playCardButton.setText("Bedienen!");
      }
      else
      if (permission == -7)
      {
        // The wait is given in tenths. Dividing by 10 and subtracting from 4 gives whole seconds,
        // never below 0.
        final long t = Math.max(4L - (getGame().getRound().trickWait() / 10L), 0L);
        playCardButton.setVisible(true);
        playCardButton.setEnabled(false);
        playCardButton.setText("Warte! (" + String.valueOf(t) + ")");
      }
      else
      if (permission == -8)
      {
        // The same count from 5 instead of 4, based on playWait.
        final long count = Math.max(5L - (getGame().getRound().playWait() / 10L), 0L);
        playCardButton.setVisible(true);
        playCardButton.setEnabled(false);
        playCardButton.setText("Warte! (" + String.valueOf(count) + ")");
      }
      else
      if (permission == -5)
      {
        playCardButton.setVisible(true);
        playCardButton.setEnabled(false);
        playCardButton.setText("Karte wählen!");
      }
      else
      if (permission >= 0)
      {
      // card is playable
        playCardButton.setVisible(true);
        playCardButton.setEnabled(true);
        playCardButton.setText("Karte spielen");
      }
      else
      {
        playCardButton.setVisible(false);
      };
    }

    /**
     * The button is shown only when checkHesitation returns 1, and never for knowledge level 0 or
     * while a trick is still on display.
     */
    public void refreshHesitateButton()
    {
      final int seat = getOwnPlayer().getSeatState();

      if (seat < 0 || seat > 5 || parent.getSettingsFrame().getKnowledgeLevel() == 0 ||
        cardView.isTrickPending())
      {
        hesitateButton.setVisible(false);
        return ;
      };
      final int state = MoveValidator.checkHesitation(getGame(), seat);

      hesitateButton.setVisible(state == 1);
    }

    /**
     * Shows who is hesitating, while the game runs and the round reports hesitation. The name is
     * taken from the seat of the round's active play position. Without a player there, the play
     * position number is shown instead.
     */
    void refreshHesitateLabel()
    {
    // retrieve information regarding an active hesitation
      final GameState round = getGame().getRound();

      if (getGame().getGamePhase() == 0 ||
        round == null || round.isHesitating() == false)
      {
        hesitateLabel.setVisible(false);
        return ;
      };

    // fetch the corresponding player name
      int seat = round.activeSeat();

      if (seat == -1)
      {
        hesitateLabel.setVisible(false);
        return ;
      };
      final int index = MoveValidator.seatAt(getGame(), seat);
      String text = "Spieler " + String.valueOf(seat) + " zögert ...";
      final Player player = getTableState().getSeatPlayer(index);

      if (player != null)
      {
        text = player.getName() + " zögert ...";
      };
      hesitateLabel.setText(text);
      hesitateLabel.setVisible(true);
    }

    /**
     * Sets the list button text and tooltip. Before the start it shows "rounds + solos";
     * afterwards it shows "current/total" games. In single-game mode it returns at once, and
     * layoutComponents keeps the button hidden in that mode.
     */
    void refreshListButton()
    {
      if (getGame().getTableMode() == 0)
      {
        return ; // a single game is currently active
      };
      int rotationSize = getGame().getExtraSeats() + 4;
      int numDeals = getGame().getRoundCount();
      int numSolos = getGame().getSoloCount();

      int currentGame = -1;
      int numGames = -1;
      String s = "";

      if (getGame().getGamePhase() == 0)
      {
        s = String.valueOf(numDeals) + " + " + String.valueOf(numSolos);
      }
      else
      {
        currentGame = getGame().getRules().getNextGameIndex();
        numGames = getGame().getRules().getCapacity();

        s = String.valueOf(currentGame) + "/" + String.valueOf(numGames);
      };
      listButton.setText(s);

      s = "<html><table width=300><tr><td>Es wird eine Liste über <b>" + String.valueOf(
        numDeals) + " Runden" + "</b> und <b>" + String.valueOf(numSolos) +
        " Pflichtsoli</b> an einem <b>" + String.valueOf(rotationSize) +
        "-er Tisch</b> gespielt. ";

      if (currentGame > 0)
      {
        s += "<p></p>Zur Zeit wird das <b>" + String.valueOf(currentGame) +
          ". Spiel" + "</b> von insgesamt <b>" + String.valueOf(numGames) +
          " Spielen</b> ausgetragen";
      };
      s += "<p></p>Hier klicken, um die Listentabelle einzublenden." +
        "</td></tr></table>";
      listButton.setToolTipText(s);
    }

    /**
     * Shows a seat panel only when the seat manager gives its seat a state other than -1. Seats
     * past the rotation size keep their last visibility.
     */
    private void refreshSeatMarkers()
    {
      if (getGame().getSeatManager().isActive() == false)
      {
        return ;
      };
      int rotationSize = getGame().getExtraSeats() + 4;

      for (int index = 0; index < rotationSize; index++)
      {
        boolean visible = getGame().getSeatManager().getState(index) != -1;

        seatPanels[index].setVisibleSeat(visible);
      };
    }

    private void refreshSeatLabels()
    {
      for (int i = 0; i < seatPanels.length; i++)
      {
        refreshSeatLabel(i);
      };
    }

    /**
     * Clears both labels and then fills them from the phase. Later steps overwrite earlier ones.
     * Ready and "Aufspiel" come first. Compulsory solo counts follow in list mode during phases 1
     * to 7. A seat sitting out shows "setzt aus" and stops. Phases 6 and 7 then show the
     * declaration and phase 8 the announcement level with a trick count.
     */
    private void refreshSeatLabel(int seat)
    {
      final SeatPanel panel = seatPanels[seat];
      final int gameState = getGame().getGamePhase();

      panel.setLabel("");
      panel.setSubLabel("");

      if ((gameState == 0 || gameState == 1) &&
        getGame().getPlayer(seat).isReady())
      {
        panel.setLabel("Bereit");
      };

      // The lead marker goes to the seat two after the starter. Example: starter 3 gives seat
      // (3+2)%4 = 1.
      if (gameState == 0 && getGame().getTableMode() == 0
        && getGame().getStarter() != -1 && ((getGame().getStarter() + 2) % 4) == seat)
      {
        panel.setSubLabel("Aufspiel");
      };

      if (getGame().getTableMode() == 1
        && getGame().getRules() != null && gameState >= 1
        && gameState <= 7)
      {
      // display compulsory solo count of the position
        int soloCount = getGame().getRules().getRemainingSolos(seat);

        if (soloCount == 1)
        {
          panel.setSubLabel("1 Pflichtsolo");
        }
        else if (soloCount > 1)
        {
          panel.setSubLabel(String.valueOf(soloCount) + " Pflichtsoli");
        };
      };

      final int playIndex = MoveValidator.positionOf(getGame(), seat);

      if (playIndex == -3)
      {
        panel.setLabel("setzt aus");
        return ;
      }
      else if (playIndex < 0)
      {
        return ; // position currently unused
      };

      if (gameState == 6 || gameState == 7)
      {
        final int status = getGame().getRound().declarationOf(playIndex);

        if (status == 0)
        {
          panel.setLabel("Gesund");
        }
        else if (status == 1)
        {
          panel.setLabel("Vorbehalt");
        };
      }
      else if (gameState == 8)
      {
        String text = "";
        final int level = getGame().getRound().levelOf(playIndex);

        if (level >= 1)
        {
          text = GameState.kindName(level);
        };

        // From level 3 on, the party result is placed in front of the level name when it is not 0.
        if (level >= 3)
        {
          final RoundAnalysis report = new RoundAnalysis(getGame().getRound());
          final int value = report.seatResultWith(playIndex, null);

          if (value != 0)
          {
            text = GameState.kindName(value) + ", " + text;
          };
        };
        panel.setLabel(text);

        final RoundAnalysis report_ = new RoundAnalysis(getGame().getRound());
        final int number = report_.countSeatsWith(playIndex);

        if (number == 1)
        {
          panel.setSubLabel("1 Stich");
        }
        else if (number > 0)
        {
          panel.setSubLabel(String.valueOf(number) + " Stiche");
        };
      };
    }

    /**
     * Preselects a card while the trick holds exactly its first card and the own seat has one real
     * choice. It runs only in phase 8, only for a seated player with a play position, and not for
     * the player who just led. Two playable cards that match count as one choice.
     */
    private void autoSelectCard()
    {
      if (getGame().getGamePhase() != 8)
      {
        return ;
      };
      final int seatState = getOwnPlayer().getSeatState();

      if (seatState < 0 || seatState > 5)
      {
        return ; // observer
      };
      final CardStack list = getGame().getRound().getCurrentTrick();

      if (list == null || list.size() != 1)
      {
        return ;
      };
      final int seat = MoveValidator.positionOf(getGame(), seatState);

      if (seat < 0)
      {
        return ;
      };

      // This is the play position before the round's active one, which is the seat that has just
      // led. Example: active 2 gives position 1.
      if ((getGame().getRound().activeSeat() + 3) % 4 == seat)
      {
        return ;
      };
      final int soloType = new RoundAnalysis(getGame().getRound()).leadKind();
      final int numTrumps = Calc.leadClass(list, soloType);
      final CardStack hand = cardHand.getCards();
      final CardStack playable = new CardStack();

    // collect the cards that may be played
      for (int i = 0; i < hand.size(); i++)
      {
        if (Calc.mayPlay(hand, hand.get(i), soloType, numTrumps))
        {
          playable.add(hand.get(i));
        };
      };

    // preselect the card if there is only one choice
      if (playable.size() == 1 || (playable.size() == 2 &&
          playable.get(0).matches(playable.get(1))))
      {
        // The hand index of the first playable card is selected, then the play button and the view
        // refresh.
        final int selectIndex = cardHand.indexOf(playable.get(0));

        cardHand.selectCard(selectIndex);
        refreshPlayButton();
        repaint();
      };
    }

    /**
     * Plays the last card by itself when that setting is on, during phase 8, for a seated player
     * with exactly one card that checkCard allows. The PlayCard message sends the suit and then
     * the value.
     */
    private void autoPlayCard()
    {
      if (DokoConsole.getInstance().getSettingsFrame().isLastCardEnabled() == false)
      {
        return ;
      };

      if (getGame().getGamePhase() != 8)
      {
        return ;
      };
      final int seatState = getOwnPlayer().getSeatState();

      if (seatState < 0 || seatState > 5)
      {
        return ; // observer
      };
      CardStack hand = cardHand.getCards();

      if (hand == null || hand.size() != 1)
      {
        return ;
      };

      if (MoveValidator.checkCard(getGame(), seatState, hand.get(0), hand) < 0)
      {
        return ; // cannot play last card for whatever reason
      };
      final Message message = new Message("DK", "PlayCard");

      message.add(String.valueOf(hand.get(0).getSuit()));
      message.add(String.valueOf(hand.get(0).getValue()));
      parent.sendMessage(message);
    }

    /**
     * Sets the status text from the seat state. Spectators are told to sit down, and queued
     * players see their place, state minus 6. For seated players a matching ready check wins;
     * otherwise phases 2 to 5 describe the deal. In any other case the text stays as it was, as
     * set by handleServerMessage for phases 6 to 8.
     */
    private void refreshStatusText()
    {
      final int state = getOwnPlayer().getSeatState();

      if (state == 6)
      {
        statusLabel.setText("Du bist zur Zeit Zuschauer an diesem Tisch. Bitte nimm Platz ----->");
      }
      else if (state >= 7)
      {
        statusLabel.setText("Bitte warten. Du befindest Dich auf Rotationsplatz " +
          String.valueOf(state - 6) + ".");
      }
      else
      {
      // seated player, is s/he ready already?
        final int playState = MoveValidator.checkReady(getGame(), state);

        if (playState == -5)
        {
          statusLabel.setText("Das Spiel kann beginnen, sobald der Tisch voll besetzt ist.");
          return ;
        }
        else if (playState == -4)
        {
          statusLabel.setText("Du musst in diesem Spiel aussetzen.");
          return ;
        }
        else if (playState == -3)
        {
          statusLabel.setText("Bitte warte, bis sich alle Spieler bereit gemeldet haben.");
          return ;
        }
        else if (playState == 1)
        {
          statusLabel.setText("Bitte melde Dich für das nächste Spiel bereit.");
          return ;
        };

      // ask status from game
        if (getGame().getGamePhase() >= 2 &&
          getGame().getGamePhase() < 4)
        {
          statusLabel.setText("Die Karten werden gemischt.");
          return ;
        }
        else if (getGame().getGamePhase() == 4)
        {
          statusLabel.setText("Die Karten werden abgehoben.");
          return ;
        }
        else if (getGame().getGamePhase() == 5)
        {
          statusLabel.setText("Die Karten werden ausgeteilt.");
          return ;
        };
      };
    }

    /**
     * Routes listener callbacks by the kind of the target: 11 table info, 12 player, 14 game, 15
     * round cell. Other kinds are ignored, and the source argument is not used.
     */
    @Override
    public void onEvent(Event source, Event target, int e, String data[])
    {
      if (target.getKind() == 11)
      {
        handleTableEvent((TableInfo)target, e, data);
      }
      else if (target.getKind() == 12)
      {
        handlePlayerEvent((Player)target, e, data);
      }
      else if (target.getKind() == 14)
      {
        handleGameEvent((Table)target, e, data);
      }
      else if (target.getKind() == 15)
      {
        handleRoundEvent((Cell)target, e, data);
      };
    }

    private void handleTableEvent(TableInfo sender, int e, String data[])
    {
      // Event -1 reports a changed property whose code is in data[0]. Codes 4, 0 and 1 re-title
      // the window. Code 5 re-styles the chat line and re-titles.
      if (e == -1)
      {
        final int first = Integer.parseInt(data[0]);

        if (first == 4)
          refreshTitle();
        else if (first == 5)
        {
          refreshChatState();

          if (getTableState().getChatMode() == 0
            && DokoConsole.getInstance().getSettingsFrame().isChatOff() == false)
          {
            inputField.setText("");
          };
        };

        if (first == 0 || first == 1 || first == 5)
        {
          refreshTitle();
        };
      }
      else if (e == 2)
      {
        // Event 2 is a player joining, with the name in data[3].
        addPlayerRow(data[3]); // name
        playerList.repaint();
      }
      else if (e == 3)
      {
        // Event 3 is a player leaving. The avatar window is removed from the map and closed before
        // the list row is removed.
        final String userName = data[0];
        final PlayerWindow poWindow = (PlayerWindow)playerWindows.remove(userName);

        if (poWindow != null)
        {
          poWindow.close();
        };
        removePlayerRow(userName);
      }
      else if (e == 1)
      {
        refreshGameNumber();
      }
      else if (e == 5 || e == 6)
      {
        // Events 5 and 6 both change the reservations.
        refreshReserved();
      };
    }

    /**
     * Event -1 with code 2 or 5 redraws the seat flags. Event 0 is a move of this player, packed
     * as one point of target seat and current seat state. It takes the same path as a game's
     * seat-change event 9.
     */
    private void handlePlayerEvent(Player sender, int e, String data[])
    {
      if (e == -1)
      {
        final int first = Integer.parseInt(data[0]);

        if (first == 2 || first == 5)
        {
          refreshSeatStates();
        };
      }
      else if (e == 0)
      {
        final Point pt[] = new Point[1];

        pt[0] = new Point(sender.getTargetSeat(), sender.getSeatState());
        onSeatsChanged(pt);
        updateTask.trigger();
      };
    }

    /**
     * Handles game events. The switch reacts to each event, and the shared steps at the end run
     * after it. Event -1 is a property change with the code in data[0]; code 2 is a phase change
     * whose new phase is in data[1]. After the switch, trick events and phase changes update the
     * card display, the seat labels and the bidding panel. The seat markers and the turn sound are
     * refreshed for every event.
     */
    private void handleGameEvent(Table sender, int e, String data[])
    {
      if (e == -1)
      {
        final int first = Integer.parseInt(data[0]);

        if (first == 2)
        {
          refreshStatusText();
          refreshSeatStates();

          final int second = Integer.parseInt(data[1]);

          // Phases 0 and 1 refresh the list and the seats together, in the else branch below.
          // Other phases trigger their own step: shuffling sound, seat rotation, clearing the
          // hand, game type, result or reset.
          if (second != 0 && second != 1)
          {
            if (second == 3)
            {
              DokoConsole.getResources().playSound("aShuffleCards");
            }
            else if (second == 4)
            {
              refreshSeatPlayers();
              refreshPlayerWindows();
            }
            else if (second == 5)
            {
              // Phase 5 starts a new deal, so the old hand and any pending side panel action are
              // cleared.
              cardHand.clearCards();
              sidePanel.clearPending();
            }
            else if (second == 8)
            {
              showGameType();
              refreshGameTypeLabel();
            }
            else if (second == 9)
            {
              showRoundResult();
            }
            else if (second == 11)
            {
              cardHand.clearCards();
              refreshHesitateLabel();
            };
          }
          else
          {
            refreshGameTypeLabel();
            refreshListButton();
            refreshListScores();
            refreshSeatPlayers();
            refreshPlayerWindows();
            DokoConsole.getSession().isBusy(this);
          };
        }
        else if (first == 6)
        {
          refreshTitle();
        }
        else if (first == 0)
        {
          layoutComponents();
          refreshListButton();
        }
        else if (first == 1)
        {
          layoutComponents();
          refreshReserved();
        }
        else if (first == 5)
        {
          refreshSeatPlayers();
          refreshSeatStates();
        };
      }
      else if (e == 0)
      {
        // Event 0 changes the ready state.
        refreshReadyButton();
        refreshSeatLabels();
      }
      else if (e == 1)
      {
        refreshListButton();

        // Event 1 updates the list button and closes an open list window.
        if (tableListWindow != null)
        {
          onListWindowClosed(tableListWindow);
        };
      }
      else if (e == 3)
      {
        announceReservation(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
      }
      else if (e == 5)
      {
        // Event 5 is a trick event. It plays the sound, checks the points sound, updates title and
        // countdown, and then auto-plays before it preselects.
        DokoConsole.getResources().playSound("aTrick");
        checkFoxAnnounce();
        refreshTitle();
        updateCountdownLabel();
        autoPlayCard();
        autoSelectCard();
      }
      else if (e == 6)
      {
        autoPlayCard();
      }
      else if (e == 8)
      {
        refreshHesitateButton();
        refreshPlayButton();
        refreshHesitateLabel();
        DokoConsole.getResources().playSound("aMmm");
        // Event 8 is a hesitation; "..." appears in the bubble of the seat holding the round's
        // active play position.
        int seat = getGame().getRound().activeSeat();
        setSeatChat(MoveValidator.seatAt(getGame(), seat), "...");
      }
      else if (e == 7)
      {
        announceReply(Integer.parseInt(data[0]), Integer.parseInt(data[1]));
      }
      else if (e == 4)
      {
        if (tableListWindow != null)
        {
          tableListWindow.setGame(getGame().getRules());
        };
      }
      else if (e == 9)
      {
        // Event 9 carries the seat moves as points. They are stored in the table state before the
        // view is updated.
        final Point pt[] = Table.parsePoints(data);

        getTableState().setPoints(pt);
        onSeatsChanged(pt);
        updateTask.trigger();
      }
      else if (e == 11)
      {
        // Event 11 refreshes the list button and the ready button.
        refreshListButton();
        refreshReadyButton();
      };

    // update card display
      if (e == 5 || e == 6 ||
        (e == -1 && Integer.parseInt(data[0]) == 2))
      {
        cardView.updateTrick(sender);
        cardView.updatePreview(sender);

        refreshPlayButton();
        refreshHesitateButton();
        refreshHesitateLabel();

      // redraw card view
        tablePanel.repaint();
      };

      // Seat labels are redrawn for ready, trick, reply and reservation events, and on phase
      // changes.
      if (e == 6 || e == 0 || e == 7 || e == 3
        || (e == -1 && Integer.parseInt(data[0]) == 2))
      {
        refreshSeatLabels();
      };

      // The side panel's bidding state is rebuilt from the own seat and hand for reservation,
      // trick and reply events and on phase changes.
      if (e == 3 || e == 6 || e == 5 || e == 7
        || (e == -1 && Integer.parseInt(data[0]) == 2))
      {
        sidePanel.updateBidding(getGame(), getOwnPlayer().getSeatState(), cardHand.getCards());
      };

      refreshSeatMarkers();
      playTurnSound();
    }

    /**
     * Round cell event -1 with code 0 is a ready change. When data[1] is 1, the seat given by the
     * cell's id shows "Bereit" in its bubble. The seat markers and the turn sound are refreshed
     * for every round event.
     */
    private void handleRoundEvent(Cell sender, int e, String data[])
    {
    // player ready state changed, update start button and state
      if (e == -1 && Integer.parseInt(data[0]) == 0)
      {
        refreshReadyButton();
        refreshTitle();
        refreshStatusText();
        refreshSeatLabels();

        if (Integer.parseInt(data[1]) == 1)
        {
          setSeatChat(sender.getId(), "Bereit");
        };
      };
      refreshSeatMarkers();
      playTurnSound();
    }

    /**
     * Returns the cards left until the own turn to play, or 0 when no countdown applies. Queued
     * players count from their queue place; a seated player counts only when checkHesitation
     * returns -1. Each further queue place adds a full game of 48 cards. Example: queue place 2
     * with 20 cards played gives 28+48 = 76.
     */
    private int getCountdownValue()
    {
      final int seat = getOwnPlayer().getSeatState();
      int level = -1;

      if (seat >= 7)
      {
        level = seat - 6; // rotation position
      };

      if (seat >= 0 && seat <= 5 && MoveValidator.checkHesitation(getGame(), seat) == -1)
      {
        level = 1;
      };

      if (level == -1)
      {
        return 0;
      };
      int total = 48;
      final GameState round = getGame().getRound();

      if (round != null)
      {
        total -= round.cardCount(); // cards played already
      };

      // After a game ends in phase 0 the count would read 0, so it starts again at a full 48.
      if (total == 0 && getGame().getGamePhase() == 0)
      {
        total = 48;
      };

      if (level > 1)
      {
        total += ((level - 1) * 48);
      };

      return total;
    }

    /**
     * Kind 0 shows "Gesund" and kind 1 "Vorbehalt" in the bubble of the seat for that play
     * position, each with its sound.
     */
    private void announceReservation(int playIndex, int kind)
    {
      if (kind == 0)
      {
        setSeatChat(MoveValidator.seatAt(getGame(), playIndex), "Gesund");
        DokoConsole.getResources().playSound("aGesund");
      }
      else if (kind == 1)
      {
        final int seatNum = MoveValidator.seatAt(getGame(), playIndex);

        DokoConsole.getResources().playSound("aVorbehalt");
        setSeatChat(seatNum, "Vorbehalt");
      };
    }

    /**
     * Plays the sound for a reply type 1 to 6 and shows it in the bubble. Types 3 to 6 are led by
     * the party name from the round analysis. When the party is unknown the bubble starts with ",
     * ". Types outside 1 to 6 play nothing and show no bubble.
     */
    private void announceReply(int playIndex, int type)
    {
      if (type == 1)
      {
        DokoConsole.getResources().playSound("aRe");
      }
      else if (type == 2)
      {
        DokoConsole.getResources().playSound("aKontra");
      }
      else if (type == 3)
      {
        DokoConsole.getResources().playSound("aKeine9");
      }
      else if (type == 4)
      {
        DokoConsole.getResources().playSound("aKeine6");
      }
      else if (type == 5)
      {
        DokoConsole.getResources().playSound("aKeine3");
      }
      else if (type == 6)
      {
        DokoConsole.getResources().playSound("aSchwarz");
      };

    // display in the seat's speech bubble
      final RoundAnalysis report = new RoundAnalysis(getGame().getRound());
      final int team = report.seatResult(playIndex);
      String partyName = "";

      if (team == 1)
      {
        partyName = "Re";
      }
      else if (team == 2)
      {
        partyName = "Kontra";
      };

      String bidderSays = "";

      if (type == 1)
      {
        bidderSays = "Re";
      }
      else if (type == 2)
      {
        bidderSays = "Kontra";
      }
      else if (type == 3)
      {
        bidderSays = partyName + ", keine 90";
      }
      else if (type == 4)
      {
        bidderSays = partyName + ", keine 60";
      }
      else if (type == 5)
      {
        bidderSays = partyName + ", keine 30";
      }
      else if (type == 6)
      {
        bidderSays = partyName + ", schwarz";
      };

      if (bidderSays.length() > 0)
      {
        setSeatChat(MoveValidator.seatAt(getGame(), playIndex), bidderSays);
      };
    }

    /**
     * Spectators get a one-line result in the log. Points are tripled when Re wins and the
     * multiplier is not -1, and Kontra's eyes are shown as 240 minus Re's. Example: Re with 100
     * points gives "Kontra gewinnt mit 140 Augen". Seated players whose active seat played get the
     * evaluation window instead, with names ordered by play position 0 to 3.
     */
    private void showRoundResult()
    {
      if (isSeated() == false)
      {
        final RoundTracker tracker = new RoundTracker(getGame().getRound());

        if (! tracker.isValid())
        {
          return ;
        };
        final boolean reWins = tracker.winner() == 1;
        int score = tracker.pointsOfRe();
        int points = tracker.pointsAwarded();

        if (reWins && tracker.getMultiplier() != -1)
        {
          points *= 3;
        };

        String text = "";

        if (reWins)
        {
          text = "Re gewinnt mit " + String.valueOf(score) + " Augen und erhält "
            + String.valueOf(points) + " Punkte";
        }
        else
        {
          text = "Kontra gewinnt mit " + String.valueOf(240 - score)
            + " Augen und erhält " + String.valueOf(-points) + " Punkte";
        };

        showMessage("Spielergebnis : " + text, Color.white, 11, Font.PLAIN, "Arial", false);
        text = null;
      };

      refreshLog();

      if (isSeated() == false)
      {
        return ; // observer does not see the result window
      };

    // display personal result view
      final int seatRel = MoveValidator.positionOf(getGame(), activeSeat);

      // A negative play position means the active seat sat out this game, so no window opens.
      if (seatRel < 0)
      {
        return ; // cannot display - player passed in this game
      };
      final String[] playerNames = new String[4];

      for (int i = 0; i < 4; i++)
      {
        final int seatState = MoveValidator.seatAt(getGame(), i);

        // The four play positions are mapped back to seats to get the names in play order.
        playerNames[i] = getTableState().getSeatPlayer(seatState).getName();
      };

      showResultWindow(getGame().getRound(), seatRel, playerNames);
    }

    /**
     * Announces the game kind once phase 8 starts. Known solo kinds put their name in the
     * soloist's bubble. Kind 10 marks the wedding seat. Every kind of 11 or more plays the solo
     * sound. The hand is then sorted by the kind.
     */
    private void showGameType()
    {
      final RoundAnalysis report = new RoundAnalysis(getGame().getRound());
      final int seatPlaying = report.soloSeat();
      final int soloType = report.leadKind();

      if (seatPlaying >= 0)
      {
        final int seatState = MoveValidator.seatAt(getGame(), seatPlaying);

        if (soloType == 11)
        {
          setSeatChat(seatState, "Bubensolo");
        }
        else if (soloType == 12)
        {
          setSeatChat(seatState, "Damensolo");
        }
        else if (soloType == 16)
        {
          setSeatChat(seatState, "Farbsolo Herz");
        }
        else if (soloType == 14)
        {
          setSeatChat(seatState, "Farbsolo Kreuz");
        }
        else if (soloType == 17)
        {
          setSeatChat(seatState, "Farbsolo Karo");
        }
        else if (soloType == 15)
        {
          setSeatChat(seatState, "Farbsolo Pik");
        }
        else if (soloType == 18)
        {
          setSeatChat(seatState, "Fehlsolo");
        };
      };

      if (soloType == 10)
      {
        setSeatChat(MoveValidator.seatAt(getGame(), report.weddingSeat()), "Hochzeit");
        DokoConsole.getResources().playSound("aHochzeit");
      };

      if (soloType >= 11)
      {
        DokoConsole.getResources().playSound("aSolo");
      };

      cardHand.startSortTimer(soloType);
    }

    void onSeatsChanged(Point[] pt)
    {
      final Player player = getOwnPlayer();
      final int sourceSeat = player.getSeatState();
      final int targetSeat = player.getTargetSeat();
      // While a move of the own player is told (Player call 0), the seat state is the new one and
      // the target seat the one left; otherwise the target seat is -1. The cases below handle
      // taking a seat, leaving a seat, and changing seats.
      final boolean moving = targetSeat != -1;

      // Recomputes the seats, flags, avatar windows, full-table gong and reserved labels before
      // any player colours are set.
      markPoints(pt);

    // update seat panels and player windows
      refreshSeatPlayers();
      refreshSeatStates();
      refreshPlayerWindows();
      checkTableFull();
      refreshReserved();

    // update the colors of the affected players
      for (int i = 0; i < pt.length; i++)
      {
        // Each point's x is a seat index; the player found there gets a new list colour.
        final Player turnPlayer = getTableState().getPlayerAt(pt[i].x);

        if (turnPlayer != null)
        {
          updatePlayerColor(turnPlayer.getName());
        };
      };

      refreshTitle();
      refreshReadyButton();
      refreshSeatLabels();
      refreshStatusText();
      refreshSeatButton();

      // The countdown is updated only when the own player is among those moving.
      if (moving)
      {
        updateCountdownLabel();
      };

      // When the player takes a seat, the view turns to it, kibitzing ends, and the hand and side
      // panel are cleared.
      if (moving && sourceSeat >= 0 && sourceSeat <= 5 &&
        (targetSeat < 0 || targetSeat > 5))
      {
        setActiveSeat(sourceSeat);
        kibitzSeat = -1;
        cardHand.clearCards();
        sidePanel.clearPending();
        sidePanel.updateBidding(getGame(), getOwnPlayer().getSeatState(),
          cardHand.getCards());
        refreshPlayButton();
        refreshHesitateButton();

        DokoConsole.getResources().playSound("aBonus");
      }
      else if (moving && targetSeat >= 0 && targetSeat <= 5 &&
        (sourceSeat < 0 || sourceSeat > 5))
      {
        // Leaving a seat for spectating clears the hand and side panel but keeps the view's active
        // seat.
        refreshPlayButton();
        refreshHesitateButton();
        cardHand.clearCards();
        sidePanel.clearPending();
        sidePanel.updateBidding(getGame(), getOwnPlayer().getSeatState(),
          cardHand.getCards());
      }
      else if (moving && targetSeat != sourceSeat
        && (targetSeat >= 0 && targetSeat <= 5)
        && (sourceSeat >= 0 && sourceSeat <= 5))
      {
        // A move from one seat to another rotates the view to the new seat, clears the hand and
        // side panel, and plays the same sound as taking a seat.
        setActiveSeat(sourceSeat);
        cardHand.clearCards();
        sidePanel.clearPending();
        sidePanel.updateBidding(getGame(), getOwnPlayer().getSeatState(),
          cardHand.getCards());
        refreshPlayButton();
        refreshHesitateButton();

        DokoConsole.getResources().playSound("aBonus");
      };
    }
}
