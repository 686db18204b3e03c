/*
 * Builds and runs the lobby screen of the game console: an online-player list with sort and
 * private-chat buttons, a clock, a banner, a news ticker, a public chat with an input field, and a
 * popup menu of settings and web pages. Children are placed by hand under a null layout in
 * layoutComponents, which runs on show and on each resize once the size meets the minimum;
 * paintComponent draws the season header, label images and shadows behind them. The panel listens
 * to its own children: action events drive sorting, opening tables, sending chat and private chat
 * requests, mouse presses drive the console menu, and mouse hovering writes hints to the status
 * line. Public chat arrives through handleMessage and handleBroadcast and leaves as CT messages
 * built from the input field. Session data such as the account, player directory and incoming
 * queue comes from DokoConsole, and initComponents must run before anything touches the children.
 */
package prip.od.client.dokoclient.league;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import prip.common.core.NumberUtil;
import prip.common.msg.Message;
import prip.base.util.gui.StyledTextPanel;
import prip.od.data.client.PlayerRecord;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.HelpMenuBuilder;
import prip.od.client.dokoclient.league.ticker.RuleList;
import prip.od.client.dokoclient.standings.StandingsPanel;
import prip.od.client.dokoclient.standings.ticker.TickerPanel;

/**
 * The entry screen of the game console, with access buttons to other parts
 * of the user interface.
 */
public class LobbyPanel extends JPanel implements ComponentListener,
                                                  ActionListener, MouseListener,
                                                  FocusListener
{
  /**
   * Minimum panel size enforced by componentResized; the fixed offsets in layoutComponents assume
   * at least this much room.
   */
  public static final int
    MIN_WIDTH = 820,
    MIN_HEIGHT = 600;

  /**
   * Panel background, which also shows between the hand-placed children.
   */
  public static final Color BACKGROUND_COLOR = new Color(238,238,224);

  /**
   * True during the April to September season; it picks the header image in paintComponent and,
   * when buildPopupMenu runs, the season table menu label.
   */
  private boolean
    summerSeason = false;

  /**
   * Season period text drawn over the header image; set only through setSeason.
   */
  private String
    periodText = "";

  private JLabel
    statusLabel;

  /**
   * Null until initComponents runs; layoutComponents uses this as its sign that the children
   * exist.
   */
  private StandingsPanel
    onlineList = null;

  private JButton
    sortButton;

  private JScrollBar
    onlineScrollBar;

  protected TickerPanel
    newsPanel;

  /**
   * Created by the constructor and disposed by stop, after which it is null.
   */
  protected RuleList
    ruleList;

  protected StyledTextPanel
    chatPanel;

  protected JScrollBar
    chatScrollBar;

  /**
   * These three buttons get a fixed size in initComponents because layoutComponents sets only
   * their locations.
   */
  protected JButton
    privateChatButton,
    tablesButton,
    consoleMenuButton;

  protected JTextField
    chatInput;

  /**
   * Public so other code can reach the clock directly; updateClock also forwards to it.
   */
  public ClockPanel
    clockPanel;

  protected BannerPanel
    bannerPanel;

  /**
   * Shown by consoleMenuButton on mouse press; its items report through mousePressed, not through
   * action events.
   */
  protected JPopupMenu
    consolePopupMenu;

  protected JMenuItem
    settingsMenuItem,
    accountMenuItem,
    friendsMenuItem,
    profileMenuItem;

  protected JMenu
    ingameHelpMenu;

  protected JMenuItem
    buyPlayTimeMenuItem,
    tipsMenuItem;

  protected JMenu
    leagueMenu;

  protected JMenuItem
    playLeagueMenuItem,
    qualificationTableMenuItem,
    secondLeagueTableMenuItem,
    firstLeagueTableMenuItem,
    kingsLeagueTableMenuItem,
    seasonTableMenuItem,
    hallOfFameMenuItem;

  protected JMenu
    otherCompetitionsMenu;

  protected JMenuItem
    dodgeRulesMenuItem,
    dodgeRankingMenuItem,
    listCupRulesMenuItem,
    listCupRankingMenuItem,
    tournamentsMenuItem;

  protected JMenu
    gameDataMenu;

  protected JMenuItem
    gameLogsMenuItem,
    searchPlayerMenuItem;

  protected JMenuItem
    conductRulesMenuItem,
    reportMenuItem;

  public LobbyPanel()
  {
    // Must come first: every later step (status text, banner, private chat button, online list)
    // works on children created here.
    this.initComponents ();

    this.updateOnlineCount ();

    Date date = new Date ();

    // Date months are zero-based and getYear counts from 1900, so 3 to 8 means April to September;
    // the three branches place today in the summer season, in the winter season that began the
    // previous October (January to March), or in the winter season starting this October.
    if (date.getMonth () >= 3 && date.getMonth () <= 8)
    {
      this.setSeason (true, "April bis September " +
                    String.valueOf (date.getYear () + 1900));
    } else if (date.getMonth () <= 2)
    {
      // Example: in February of year Y the text becomes "Oktober Y-1 bis März Y".
      this.setSeason (false, "Oktober " + String.valueOf (date.getYear () +
                    1900 - 1) + " bis März " + String.valueOf (date.getYear () +
                    1900));
    } else if (date.getMonth () >= 9)
    {
      this.setSeason (false, "Oktober " +
                    String.valueOf (date.getYear () + 1900) + " bis März " +
                    String.valueOf (date.getYear () + 1900 + 1));
    }

    // Needs the online list and the session's player directory, so it comes after initComponents.
    this.updatePrivateChatButton();

    this.ruleList = new RuleList ();

    // Runs after setSeason because the season table menu label is read from summerSeason at build
    // time.
    this.buildPopupMenu ();

    String accName = DokoConsole.getSession ().getAccount ().getUsername ();

    // The banner starts with the account's user name.
    this.showMessage(accName);

    PlayerRecord rec = DokoConsole.getSession ().getPlayerDirectory ().
                                     findPlayer(accName);

    // Preselects the player's own entry in the online list when the directory knows it.
    if (rec != null)
    {
      this.getOnlineList().selectPlayer(rec);
    }

    // Check for incoming broadcasts

    Message message = DokoConsole.getSession().getIncoming().pollMessage();

    // Only one message is polled here; it goes through the same broadcast filter as live chat, so
    // anything not tagged as a public broadcast has no effect.
    this.handleBroadcast (message);
  }

  /**
   * Builds the console menu tree once; each item gets this panel as mouse listener and is matched
   * by identity in mousePressed, with hover hints in mouseEntered.
   */
  private void buildPopupMenu()
  {
    // Main menu button popup menu

    this.consolePopupMenu = new JPopupMenu ();

    // Account menu item

    this.accountMenuItem = new JMenuItem ("Meine Accountverwaltung (Web)");
    this.accountMenuItem.addMouseListener(this);
    this.consolePopupMenu.add(this.accountMenuItem);

    // Friends menu item

    this.friendsMenuItem = new JMenuItem("Meine Freundesliste / Ignorierliste");
    this.friendsMenuItem.addMouseListener (this);
    this.consolePopupMenu.add(this.friendsMenuItem);

    // Profile menu item

    this.profileMenuItem = new JMenuItem("Mein Profil : Erfolge und Statistiken (Web)");
    this.profileMenuItem.addMouseListener (this);
    this.consolePopupMenu.add(this.profileMenuItem);

    this.consolePopupMenu.addSeparator ();

    this.buyPlayTimeMenuItem = new JMenuItem("Jetzt Ligaspieler werden! (Web)");
    this.buyPlayTimeMenuItem.addMouseListener (this);
    this.consolePopupMenu.add(this.buyPlayTimeMenuItem);

    this.consolePopupMenu.addSeparator ();

    // Settings menu item

    this.settingsMenuItem = new JMenuItem ("Einstellungen");
    this.settingsMenuItem.addMouseListener (this);
    this.consolePopupMenu.add(this.settingsMenuItem);

    this.consolePopupMenu.addSeparator ();

    // League menu

    this.leagueMenu = new JMenu ("Die OD-Liga (Web)");
    this.consolePopupMenu.add(this.leagueMenu);

    this.playLeagueMenuItem = new JMenuItem("Spielen in der Liga");
    this.playLeagueMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.playLeagueMenuItem);

    this.leagueMenu.addSeparator ();

    this.qualificationTableMenuItem = new JMenuItem("Monatstabelle Qualifikationsliga (QL)");
    this.qualificationTableMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.qualificationTableMenuItem);

    this.secondLeagueTableMenuItem = new JMenuItem("Monatstabelle Zweite Liga (2L)");
    this.secondLeagueTableMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.secondLeagueTableMenuItem);

    this.firstLeagueTableMenuItem = new JMenuItem("Monatstabelle Erste Liga (1L)");
    this.firstLeagueTableMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.firstLeagueTableMenuItem);

    this.kingsLeagueTableMenuItem = new JMenuItem("Monatstabelle Königsliga (KL)");
    this.kingsLeagueTableMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.kingsLeagueTableMenuItem);

    this.leagueMenu.addSeparator ();

    // The label is read once here, so it reflects the season known when the constructor ran.
    if (this.summerSeason)
    {
      this.seasonTableMenuItem = new JMenuItem("Saisontabelle Sommersaison");
    } else
    {
      this.seasonTableMenuItem = new JMenuItem("Saisontabelle Wintersaison");
    }

    this.leagueMenu.add(this.seasonTableMenuItem);
    this.seasonTableMenuItem.addMouseListener (this);

    this.leagueMenu.addSeparator ();

    this.hallOfFameMenuItem = new JMenuItem("Ewige Bestenliste der Ligaspieler");
    this.hallOfFameMenuItem.addMouseListener (this);
    this.leagueMenu.add(this.hallOfFameMenuItem);

    // Other competitions menu

    this.otherCompetitionsMenu = new JMenu ("Sonstige Wettbewerbe (Web)");
    this.consolePopupMenu.add(this.otherCompetitionsMenu);

    this.dodgeRulesMenuItem = new JMenuItem("Die Dodge-Rally - Regeln");
    this.dodgeRulesMenuItem.addMouseListener (this);
    this.otherCompetitionsMenu.add(this.dodgeRulesMenuItem);

    this.dodgeRankingMenuItem = new JMenuItem("Die Dodge-Rally - Aktuelle Monatswertung");
    this.dodgeRankingMenuItem.addMouseListener (this);
    this.otherCompetitionsMenu.add(this.dodgeRankingMenuItem);

    this.otherCompetitionsMenu.addSeparator ();

    this.listCupRulesMenuItem = new JMenuItem("Der Listenpokal - Regeln");
    this.listCupRulesMenuItem.addMouseListener (this);
    this.otherCompetitionsMenu.add(this.listCupRulesMenuItem);

    this.listCupRankingMenuItem = new JMenuItem("Der Listenpokal - Aktuelle Monatswertung");
    this.listCupRankingMenuItem.addMouseListener (this);
    this.otherCompetitionsMenu.add(this.listCupRankingMenuItem);

    this.otherCompetitionsMenu.addSeparator ();

    this.tournamentsMenuItem = new JMenuItem("Turniere");
    this.tournamentsMenuItem.addMouseListener (this);
    this.otherCompetitionsMenu.add(this.tournamentsMenuItem);

    // Game data menu

    this.gameDataMenu = new JMenu ("Weitere Spieldaten (Web)");
    this.consolePopupMenu.add(this.gameDataMenu);

    this.gameLogsMenuItem = new JMenuItem("Spielprotokolle suchen");
    this.gameLogsMenuItem.addMouseListener (this);
    this.gameDataMenu.add(this.gameLogsMenuItem);

    this.searchPlayerMenuItem = new JMenuItem("Nach Spielerprofil suchen");
    this.searchPlayerMenuItem.addMouseListener (this);
    this.gameDataMenu.add(this.searchPlayerMenuItem);

    this.gameDataMenu.addSeparator ();

    this.conductRulesMenuItem = new JMenuItem("Spiel- und Verhaltensregeln");
    this.conductRulesMenuItem.addMouseListener (this);
    this.gameDataMenu.add(this.conductRulesMenuItem);

    this.reportMenuItem = new JMenuItem("Fehlverhalten / Spielverstoss melden");
    this.reportMenuItem.addMouseListener (this);
    this.gameDataMenu.add(this.reportMenuItem);

    this.consolePopupMenu.addSeparator ();

    // Ingame help menu

    this.ingameHelpMenu = new JMenu("Ingame-Hilfe");
    this.consolePopupMenu.add(this.ingameHelpMenu);

    // Populate the ingame help menu

    HelpMenuBuilder builder = new HelpMenuBuilder ();

    builder.build(this.ingameHelpMenu);

    // Tips menu item

    this.tipsMenuItem = new JMenuItem("Tips-Portal.example - Verbessere Dein Spiel (Web)");
    this.tipsMenuItem.addMouseListener (this);
    this.consolePopupMenu.add(this.tipsMenuItem);
  }

  /**
   * Disposes the rule list and drops the reference to it.
   */
  public void disposeRuleList()
  {
    // After this, getRuleList returns null until a new rule list is set.
    this.ruleList.dispose();
    // Expects a non-null rule list; stop() reaches here, so it runs once per rule list.
    this.ruleList = null;
  }

  /**
   * Writes into the console's statusText field, not this panel's status label; a count of zero or
   * less leaves the previous text unchanged.
   */
  public void updateOnlineCount()
  {
    int count =  DokoConsole.getSession().getPlayerDirectory().getOnlineCount();

    if (count > 0)
    {
      DokoConsole.getInstance().statusText = String.valueOf(count) + " Spieler online";
    }
  }

  /**
   * Passes the time straight to the clock panel in whatever unit ClockPanel expects.
   */
  public void updateClock(long time)
  {
    this.clockPanel.update(time);
  }

  public void showMessage(String text)
  {
    this.bannerPanel.showText(text);
  }

  /**
   * Only stores the values; a caller must repaint if the header has to change at once, as
   * showSeason does.
   */
  public void setSeason(boolean summer, String text)
  {
    this.summerSeason = summer;
    this.periodText = text;
  }

  /**
   * Shows the league's season: the id is the year times two, plus one for the winter season that
   * begins in October of that year; 0 is none.
   */
  public void showSeason(int seasonId)
  {
    // Ids of zero or below leave the current season text as it is.
    if (seasonId <= 0)
    {
      return;
    }

    // Example: id 21 gives year 10 and, being odd, "Oktober 10 bis März 11"; id 20 gives "April
    // bis September 10".
    int year = seasonId / 2;

    if (seasonId % 2 == 0)
    {
      this.setSeason (true, "April bis September " + year);
    } else
    {
      this.setSeason (false, "Oktober " + year + " bis März " + (year + 1));
    }

    this.repaint();
  }

  /**
   * Hover hints and sort feedback go through here; empty text clears the line.
   */
  public void setStatusText(String text)
  {
    this.statusLabel.setText(text);
  }

  public void appendChatLine(String text, Color color,
                             int size, int style, String fontName)
  {
    // Lines starting with "System" are dropped silently, whatever their colour or size.
    if (text.startsWith("System"))
    {
      return;
    }

    // After appending, scrolls to the document length so the newest line stays visible.
    this.chatPanel.append(text, size, color, style, fontName);
    this.chatPanel.scrollTo(this.chatPanel.getLength());
  }

  public void handleBroadcast(Message message)
  {
    // Parameter layout: 0 is the tag, 1 the font style, 2 the size, 3 to 5 the RGB colour, 6 the text
    // line.
    if (message.getString(0).compareTo("PblcBrdcst") == 0)
    {
      // Reached only for messages tagged PblcBrdcst; any other tag passes through with no effect.
      String line = message.getString(6);

      // A first space after position 0 marks a leading word, taken as the sender name; for "xy
      // hallo" the name is "xy", and the line is dropped if the dispatcher lists xy as ignored. A
      // line with no space, or starting with one, is never filtered.
      if (line.indexOf(" ") > 0)
      {
        if (line.length() > 0)
        {
          String name = line.substring(0, line.indexOf(" "));

          if (DokoConsole.getInstance().getDispatcher().isIgnored(name)) return;
        }
      }

      // Parameter 2 becomes the point size and parameter 1 the font style, matching the
      // size-then-style order of appendChatLine.
      this.appendChatLine(line, new Color(message.getInt(3),message.getInt(4),
                          message.getInt(5)), message.getInt(2),
                          message.getInt(1),"Arial");
    }
  }

  public StandingsPanel getOnlineList()
  {
    return this.onlineList;
  }

  public TickerPanel getNewsPanel()
  {
    return this.newsPanel;
  }

  public RuleList getRuleList()
  {
    return this.ruleList;
  }

  /**
   * Another name for getRuleList, returning the same object.
   */
  public RuleList getTickerQueue()
  {
    return this.getRuleList();
  }

  /**
   * Messages of type CT: the public broadcasts.
   */
  public void handleMessage(Message message)
  {
    // Every CT message is routed to handleBroadcast, which keeps only public broadcasts.
    this.handleBroadcast(message);
  }

  /**
   * Logout: stops the news ticker.
   */
  public void stop()
  {
    this.disposeRuleList();
  }

  /**
   * The button is enabled only when the player's directory record exists and has a nonzero
   * registration level; the label then names the online list's selected player, if any. The label
   * reflects the selection at call time only.
   */
  public void updatePrivateChatButton()
  {
    String accName = DokoConsole.getInstance().getPlayerName ();
    PlayerRecord rec = DokoConsole.getSession ().getPlayerDirectory ().
                                     findPlayer(accName);

    if (rec == null || rec.getRegistrationLevel () == 0)
    {
      this.privateChatButton.setEnabled(false);
      this.privateChatButton.setText("Privatchat (bitte registrieren)");
    } else
    {
      this.privateChatButton.setEnabled(true);

      String selectedPlayer = this.getOnlineList().selectedName();

      if (selectedPlayer == null)
      {
        this.privateChatButton.setText("Privatchat starten");
      } else
      {
        this.privateChatButton.setText("Privatchat mit " + selectedPlayer);
      }
    }
  }

  /**
   * Creates and adds every child; with a null layout nothing is positioned until layoutComponents
   * runs.
   */
  private void initComponents ()
  {
    this.addComponentListener (this);

    // Positions and sizes come only from layoutComponents, so a new child needs entries there as
    // well.
    this.setLayout (null);

    this.setDoubleBuffered (true);
    this.setBackground (BACKGROUND_COLOR);

    this.statusLabel = new JLabel();
    this.statusLabel.setBackground (new Color(205,200,177));
    this.statusLabel.setForeground (new Color(139,69,19));
    this.statusLabel.setHorizontalAlignment (SwingConstants.CENTER);
    this.statusLabel.setFont (new Font("Arial", Font.BOLD, 11));
    this.add (this.statusLabel);

    this.onlineList = new StandingsPanel ();
    this.onlineList.setBackground (Color.black);
    this.onlineList.setSortEnabled (true);
    this.onlineList.setBarColor (new Color(135,206,250));
    this.add (this.onlineList);

    this.onlineScrollBar = new JScrollBar ();
    this.onlineScrollBar.setBackground (new Color(255,228,196));
    this.onlineScrollBar.setForeground (new Color(255,228,196));
    // Both scroll bars hand focus back to the chat input in focusGained.
    this.onlineScrollBar.addFocusListener (this);
    this.add (this.onlineScrollBar);

    this.onlineList.setScrollBar (this.onlineScrollBar);

    this.sortButton = new JButton("Sortieren");
    this.sortButton.setFont (new Font("Arial", Font.PLAIN, 9));
    this.sortButton.addActionListener(this);
    this.sortButton.addMouseListener (this);
    this.add (this.sortButton);

    this.clockPanel = new ClockPanel();
    this.add(this.clockPanel);

    this.bannerPanel = new BannerPanel();
    this.add (this.bannerPanel);

    this.newsPanel = new TickerPanel();
    this.newsPanel.setBackground(Color.black);
    this.add (this.newsPanel);

    this.chatPanel = new StyledTextPanel();
    this.chatPanel.setBackgroundColor(Color.black);
    this.add (this.chatPanel);

    this.chatScrollBar = new JScrollBar ();
    this.chatScrollBar.setBackground (new Color(255,228,196));
    this.chatScrollBar.setForeground (new Color(255,228,196));
    // Small steps per click and per page so the chat scrolls a little at a time.
    this.chatScrollBar.setUnitIncrement (2);
    this.chatScrollBar.setBlockIncrement (5);
    this.chatScrollBar.addFocusListener (this);
    this.add (this.chatScrollBar);

    this.chatPanel.bindScrollBar(this.chatScrollBar);

    this.privateChatButton = new JButton ("Privatchat");
    this.privateChatButton.setSize (160,22);
    this.privateChatButton.addActionListener (this);
    this.privateChatButton.addMouseListener (this);
    this.add (this.privateChatButton);

    this.tablesButton = new JButton("Zu den Spieltischen");
    this.tablesButton.setFont (new Font("Tahoma", Font.PLAIN, 13));
    this.tablesButton.setSize (180,40);
    this.tablesButton.addActionListener(this);
    this.tablesButton.addMouseListener (this);
    this.add (this.tablesButton);

    this.consoleMenuButton = new JButton("Konsolenmenü");
    this.consoleMenuButton.setFont (new Font("Tahoma", Font.PLAIN, 13));
    this.consoleMenuButton.setSize (180,40);
    // No action listener here: the button reacts on mouse press by showing the popup menu.
    this.consoleMenuButton.addMouseListener (this);
    this.add (this.consoleMenuButton);

    this.chatInput = new JTextField();
    this.chatInput.setBackground (Color.black);
    this.chatInput.setForeground (Color.white);
    this.chatInput.setFont(new Font("Tahoma", Font.PLAIN, 14));
    // Pressing Enter fires actionPerformed, which checks and sends the chat line.
    this.chatInput.addActionListener(this);
    this.add (this.chatInput);
  }

  private void layoutComponents()
  {
    // Skips layout until initComponents has created the children.
    if (this.onlineList == null) return;

    final int w = this.getSize().width, h = this.getSize().height;

    int left = this.getInsets().left, right = this.getInsets().right,
        top = this.getInsets().top, bottom = this.getInsets().bottom;

    // A 2-pixel margin is added inside the insets on every side.
    left += 2;
    right += 2;
    top += 2;
    bottom += 2;

    this.statusLabel.setSize (w-left-right-10,15);
    this.statusLabel.setLocation (left+5,h-bottom-this.statusLabel.getSize().height);

    // Example at 820 x 600 with zero insets: the list is 225 x 529 at (7, 20), its scroll bar at x
    // 232, the news panel 554 wide at (254, 152), the clock at (254, 102), the chat panel 542 x
    // 147 at (254, 402) and the chat input 554 x 25 at (254, 554); the status label is 806 wide at
    // (7, 583).
    this.onlineList.setSize (225,h-top-bottom-67);
    this.onlineList.setLocation (left+5,top+18);

    this.onlineScrollBar.setSize (12,this.onlineList.getSize().height);
    this.onlineScrollBar.setLocation (this.onlineList.getLocation().x + this.onlineList.getSize().width,
                                      this.onlineList.getLocation().y);

    this.sortButton.setSize (70,16);
    // The sort button sits in the 18-pixel band above the list, ending 20 pixels left of the
    // scroll bar's right edge: 232 + 12 - 90 = 154 in the example.
    this.sortButton.setLocation (this.onlineScrollBar.getLocation().x+this.onlineScrollBar.getSize().width-90,
                                 this.onlineList.getLocation().y-18);

    // Centred under the list using the fixed 160-pixel width from initComponents: 7 + 112 - 80 =
    // 39.
    this.privateChatButton.setLocation (this.onlineList.getLocation().x + this.onlineList.getSize().width / 2 - this.privateChatButton.getSize().width / 2,
                                        this.onlineList.getLocation().y + this.onlineList.getSize().height + 5);

    // Fills the width right of the online scroll bar, less a 10-pixel gap on each side and the
    // right margin.
    this.newsPanel.setSize (w - (this.onlineScrollBar.getLocation().x + this.onlineScrollBar.getSize().width) - 10 - right - 10,
                            50);

    this.newsPanel.setLocation( this.onlineScrollBar.getLocation().x + this.onlineScrollBar.getSize().width + 10,
                                top + 150);

    this.clockPanel.setSize (this.newsPanel.getSize().width,35);
    this.clockPanel.setLocation (this.newsPanel.getLocation().x,top+100);

    this.bannerPanel.setLocation (this.newsPanel.getLocation().x, this.newsPanel.getLocation().y+this.newsPanel.getSize().height+5);

    // The chat starts 200 pixels below the news panel, leaving room for the banner and the two
    // large buttons, and stops 49 pixels above the bottom margin for the input field and status
    // line: 600 - 152 - 50 - 200 - 2 - 49 = 147.
    this.chatPanel.setSize (this.newsPanel.getSize().width-12,
                            h-this.newsPanel.getLocation().y-this.newsPanel.getSize().height-200-bottom-49);
    this.chatPanel.setLocation (this.newsPanel.getLocation().x,
                                this.newsPanel.getLocation().y+this.newsPanel.getSize().height+200);

    this.chatScrollBar.setSize (12,this.chatPanel.getSize().height);
    this.chatScrollBar.setLocation (this.chatPanel.getLocation().x+this.chatPanel.getSize().width,
                                    this.chatPanel.getLocation().y);

    this.chatInput.setSize (this.chatPanel.getSize().width+this.chatScrollBar.getSize().width,
                            25);
    this.chatInput.setLocation (this.chatPanel.getLocation().x,
                                this.chatPanel.getLocation().y+this.chatPanel.getSize().height+5);

    // The table and menu buttons sit right of the banner, so their x follows the banner's own
    // size.
    this.tablesButton.setLocation (this.bannerPanel.getLocation().x+this.bannerPanel.getSize().width+5,
                                   this.bannerPanel.getLocation().y+17);

    this.consoleMenuButton.setLocation (this.tablesButton.getLocation().x,
                                        this.tablesButton.getLocation().y+this.tablesButton.getSize().height+4);

    // Each layout pass moves keyboard focus back to the chat input.
    this.chatInput.requestFocus();
  }

  public void setVisible(boolean visible)
  {
    super.setVisible(visible);

    if (visible)
    {
      // Becoming visible also triggers a layout pass, in addition to componentShown.
      this.layoutComponents();
    }
  }

  /**
   * Called after resizing
   */
  public void componentResized(ComponentEvent e)
  {
    // Below the minimum the panel resizes itself and returns; that size change fires
    // componentResized again, and the second call does the layout. Example: 700 x 500 becomes 820
    // x 600 in one step, while 700 x 650 becomes 820 x 650.
    if (this.getSize().width < MIN_WIDTH && this.getSize().height < MIN_HEIGHT)
    {
      this.setSize(MIN_WIDTH, MIN_HEIGHT);

      return;
    }

    if (this.getSize().width < MIN_WIDTH)
    {
      this.setSize(MIN_WIDTH, this.getSize().height);

      return;
    }

    if (this.getSize().height < MIN_HEIGHT)
    {
      this.setSize(this.getSize().width, MIN_HEIGHT);

      return;
    }

    this.layoutComponents();

    this.repaint();
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {
    this.layoutComponents();
  }

  public void componentHidden(ComponentEvent e)
  {
  }

  public void actionPerformed(ActionEvent e)
  {
    if (this.chatInput != null)
    {
      // Focus returns to the chat input before any branch, so each button press leaves typing
      // ready.
      this.chatInput.requestFocus();
    }

    if (e.getSource() == this.sortButton)
    {
      this.onlineList.sort();
      // Sorting clears the hover hint, which described the sort mode before the click.
      this.setStatusText("");

      return;
    }

    if (e.getSource() == this.tablesButton)
    {
      // With no table list a client error report is sent, but the game list is still opened.
      if (DokoConsole.getInstance ().getSession().getTableManager () == null)
      {
        // The report is a CS message of type ClientError carrying one code parameter.
        Message message = new Message("CS", "ClientError");
        message.addParameter("ZKDatennichteingetroffen");

        DokoConsole.getInstance().sendMessage(message);
      }

      try
      {
        DokoConsole.getInstance().showGameList();
      } catch (Exception ex)
      {
        // A failure opening the game list is reported with its exception instead of escaping the
        // event handler.
        DokoConsole.getInstance().reportError("OeffneTischwahlError", ex);
      }

      return;
    }

    if (e.getSource() == this.chatInput)
    {
      // Empty input is ignored without any message.
      if (this.chatInput.getText().length() == 0)
      {
        return;
      }

      // More than 500 characters is refused with a dialog; the text stays in the field so it can
      // be shortened.
      if (this.chatInput.getText ().length () > 500)
      {
        DokoConsole.getInstance ().showMessage (null,"Deine Textnachricht ist zu lang. Bitte maximal 500 Zeichen benutzen.",JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (DokoConsole.getSession().getAccount().isChatBanned(DokoConsole.getInstance().getPlayerName()))
      {
        long bd = DokoConsole.getSession ().getAccount ().getChatBanUntil ();

        // A ban end of zero or less means no end time is known, so the shorter message is shown;
        // in both cases the typed text stays in the field.
        if (bd > 0)
        {
          DokoConsole.getInstance ().showMessage (null,"Deine Chatfunktion ist bis <b>" + (new Date (bd)).toLocaleString () + "</b> deaktiviert.",JOptionPane.ERROR_MESSAGE);
        } else
        {
          DokoConsole.getInstance ().showMessage (null,"Deine Chatfunktion ist deaktiviert.",JOptionPane.ERROR_MESSAGE);
        }

        return;
      }

      if (this.chatInput.getText().equalsIgnoreCase("/meminfo"))
      {
        // A collection runs first so free memory reflects live data; sizes are divided by 1000,
        // not 1024.
        Runtime.getRuntime().gc();

        final double total = (Runtime.getRuntime().totalMemory() / 1000),
        used = total - Runtime.getRuntime().freeMemory() / 1000,
        usedPercent = used / total;

        // Example: total 64000 K and free 16000 K give used 48000 K and 75 percent.
        final long percent = Math.round(usedPercent * 100.0);

        String memInfo= "Used Memory : " + NumberUtil.format(used) +
                        "K von " + NumberUtil.format(total) + "K (" + percent + "%)";

        final double max = Runtime.getRuntime().maxMemory() / 1000;

        memInfo += " Maximal verfügbar : " + NumberUtil.format(max) + "K";

        // The report goes only to the local chat view, and the command text is never sent.
        this.appendChatLine(memInfo,Color.red,12,Font.PLAIN,"Arial");
        this.chatInput.setText("");

        return;
      }

      // Outgoing public chat is a CT message with the tag and the raw text; no local copy is
      // appended here.
      Message message = new Message();
      message.setType("CT");
      message.addParameter("PblcBrdcst");
      message.addParameter(this.chatInput.getText());

      DokoConsole.getInstance().sendMessage(message);

      this.chatInput.setText("");
    }

    // Read for every event, including after the chat branch falls through; it matters only for the
    // private chat button.
    String chatInvite = this.getOnlineList().selectedName();

    // With no selection an "ocw" request is sent, with one an "ocwi" request plus the selected
    // name, so one press sends exactly one of the two.
    if (e.getSource() == this.privateChatButton)
    {
      if (this.privateChatButton.isEnabled ())
      {
        if (chatInvite == null)
        {
          Message message = new Message();
          message.setType ("CM");
          message.addParameter("ocw");

          DokoConsole.getInstance ().sendMessage(message);
        }
      }
    }

    if (e.getSource() == this.privateChatButton)
    {
      if (this.privateChatButton.isEnabled ())
      {
        if (chatInvite != null)
        {
          Message message = new Message();
          message.setType ("CM");
          message.addParameter("ocwi");
          message.addParameter(chatInvite);

          DokoConsole.getInstance ().sendMessage(message);
        }
      }
    }
  }

  /**
   * Draws the header, period text, shadows and label images onto the panel itself; Swing paints
   * the children afterwards, so the shadows show only beyond their edges.
   */
  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    final int w = this.getSize().width, h = this.getSize().height;

    int left = this.getInsets().left, right = this.getInsets().right,
    top = this.getInsets().top, bottom = this.getInsets().bottom;

    Image tableHeaderImage;

    if (this.summerSeason)
    {
      // Images are loaded by key on every repaint; passing this as observer lets AWT repaint once
      // an image finishes loading.
      tableHeaderImage = DokoConsole.getResources().loadImage("iHeaderSS");
    } else
    {
      tableHeaderImage = DokoConsole.getResources().loadImage("iHeaderWS");
    }

    // Example: with w 820, zero insets and the list at x 7 and 225 wide, (820 - 7 + 225) / 2 =
    // 519, less half the image width.
    int tableHeaderX = (w - right - this.onlineList.getLocation().x +
                          this.onlineList.getSize().width) / 2 -
                       tableHeaderImage.getWidth(this) / 2,
        tableHeaderY = top;

    g.drawImage(tableHeaderImage,tableHeaderX,tableHeaderY,this);

    g.setColor(Color.black);
    g.setFont(new Font("Verdana",Font.BOLD,13));
    // The period text sits at a fixed offset inside the header image.
    g.drawString(this.periodText,tableHeaderX + 330,tableHeaderY + 76);

    // Draw shadows

    this.drawShadow(this.newsPanel,g);
    this.drawShadow(this.onlineList,g);
    this.drawShadow(this.onlineScrollBar,g);
    this.drawShadow(this.chatPanel,g);
    this.drawShadow(this.chatScrollBar,g);

    Image labelChat = DokoConsole.getResources().loadImage("iLabelAllgemeinerChat");

    // Each label image is drawn just above its panel, its bottom edge on the panel's top.
    g.drawImage(labelChat,this.chatPanel.getLocation().x,this.chatPanel.getLocation().y - labelChat.getHeight(this),this);

    Image labelNews = DokoConsole.getResources().loadImage("iLabelNeuigkeiten");

    g.drawImage(labelNews,this.newsPanel.getLocation().x,this.newsPanel.getLocation().y - labelNews.getHeight(this),this);

    Image labelPlayers = DokoConsole.getResources().loadImage("iLabelOnlineSpieler");

    g.drawImage(labelPlayers,this.onlineList.getLocation().x,this.onlineList.getLocation().y - labelPlayers.getHeight(this),this);

    Image backgroundElements = DokoConsole.getResources().loadImage("iKingBackground");

    // Placed from the chat panel's right edge, shifted 95 pixels right and reaching 35 pixels down
    // into the chat area.
    g.drawImage(backgroundElements,this.chatPanel.getLocation().x+this.chatPanel.getSize().width-backgroundElements.getWidth(this)+95,this.chatPanel.getLocation().y - backgroundElements.getHeight(this)+35,this);
  }

  /**
   * Fills a gray rectangle shifted 2 pixels right and down and 2 pixels larger than the component;
   * once the component paints over it, only the lower and right edges stay visible.
   */
  private void drawShadow(Component component, Graphics g)
  {
    final int delta = 2;

    g.setColor (Color.gray);
    g.fillRect(component.getLocation().x + delta,
               component.getLocation().y + delta,
               component.getSize().width + delta,
               component.getSize().height + delta);
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  /**
   * Cancelling returns null and an empty entry sends nothing; other text goes out through the
   * console's error report with a prefix. Focus returns to the given component either way.
   */
  public void showFeedbackDialog(Component comp)
  {
    String mesg = (String)
    JOptionPane.showInputDialog(comp,
    "<html><b>Feedback:</b><p></p><table width=350><tr><td><div style='font-family:Tahoma'><p>Zur Zeit optimieren wir die Liga, Dodge und Offenen Tische, um sie für künftige Erweiterungen vorzubereiten. Obwohl jedes Update getestet wird, sind Fehler in der Tisch-Bedienung nicht auszuschliessen.</p><p></p><p>Falls Dir ein Fehler oder Problem auffällt (zb. falsche oder fehlende Buttons bzw. sonstige Anzeigen), so hinterlasse uns einfach eine kurze Nachricht:</p></div></td></tr></table></html>","Feedback",JOptionPane.QUESTION_MESSAGE,null,null,"");

    if (mesg != null && mesg.length() > 0)
    {
      DokoConsole.getInstance().reportError("FB 1.45 : " + mesg, null);
    }

    comp.requestFocus();
  }


  /**
   * Menu items are handled here on press rather than by action events; each branch returns after
   * its match and an unmatched source does nothing.
   */
  public void mousePressed(MouseEvent e)
  {
    if (e.getSource () == this.consoleMenuButton)
    {
      // The popup opens at the press point inside the button.
      this.consolePopupMenu.show(e.getComponent (),e.getX (),e.getY ());

      return;
    }

    // Settings menu item

    if (e.getSource () == this.settingsMenuItem)
    {
      DokoConsole.getInstance().showSettingsFrame();

      return;
    }

    // Web menu items ...

    if (e.getSource () == this.accountMenuItem)
    {
      // Web entries open a page through openUrl; the profile entry appends the current player name
      // to its address, while the friends entry stays in the client and uses the dispatcher.
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/mein-account");

      return;
    } else if (e.getSource () == this.friendsMenuItem)
    {
      DokoConsole.getInstance().getDispatcher().showFriends();

      return;
    } else if (e.getSource () == this.profileMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/spieler/" +
      DokoConsole.getInstance().getPlayerName());

      return;
    } else if (e.getSource () == this.buyPlayTimeMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/spielzeit-bestellen");

      return;
    } else if (e.getSource () == this.ingameHelpMenu)
    {
      // The help menu itself has no action; its items come from HelpMenuBuilder.
      return;
    } else if (e.getSource () == this.tipsMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.tips-portal.example");

      return;
    } else if (e.getSource () == this.playLeagueMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/regeln");

      return;
    } else if (e.getSource () == this.qualificationTableMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/qualifikation");

      return;
    } else if (e.getSource () == this.secondLeagueTableMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/zweite-liga");

      return;
    } else if (e.getSource () == this.firstLeagueTableMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/erste-liga");

      return;
    } else if (e.getSource () == this.kingsLeagueTableMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/königsliga");

      return;
    } else if (e.getSource () == this.seasonTableMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/saison");

      return;
    } else if (e.getSource () == this.hallOfFameMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/liga/ewige-bestenliste");

      return;
    } else if (e.getSource () == this.dodgeRulesMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/dodge/regeln");

      return;
    } else if (e.getSource () == this.dodgeRankingMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/dodge/tabelle");

      return;
    } else if (e.getSource () == this.listCupRulesMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/listenpokal");

      return;
    } else if (e.getSource () == this.listCupRankingMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/listenpokal/tabelle");

      return;
    } else if (e.getSource () == this.tournamentsMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/turniere");

      return;
    } else if (e.getSource () == this.gameLogsMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/spiele");

      return;
    } else if (e.getSource () == this.searchPlayerMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/user.php");

      return;
    } else if (e.getSource () == this.conductRulesMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/verhaltensregeln");

      return;
    } else if (e.getSource () == this.reportMenuItem)
    {
      DokoConsole.getInstance().openUrl("http://www.game-portal.example/spieler-melden");

      return;
    }
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
    // The private chat hint follows the same three states as updatePrivateChatButton, and the sort
    // hint depends on the list's sort mode, 0 or 1, with no hint for any other mode.
    if (e.getSource() == this.tablesButton)
    {
      this.setStatusText("Tischübersicht öffnen und an den Spielen teilnehmen");
      return;
    } else if (e.getSource() == this.consoleMenuButton)
    {
      this.setStatusText ("Weitere Funktionen und Einstellungen der Spielkonsole");

      return;
    } else if (e.getSource() == this.settingsMenuItem)
    {
      this.setStatusText ("Einstellungen und Optionen der Spielkonsole anpassen");

      return;
    } else if (e.getSource() == this.friendsMenuItem)
    {
      this.setStatusText("Freundes- und Ignorierliste einsehen und verwalten");

      return;
    } else if (e.getSource() == this.ingameHelpMenu)
    {
      this.setStatusText("Benötigst Du Hilfe? Ingame-Hilfe öffnen");

      return;
    } else if (e.getSource () == this.privateChatButton &&
      !this.privateChatButton.isEnabled ())
    {
      this.setStatusText("Bitte registriere Dich kostenlos, um den Privatchat zu nutzen. Mehr Infos auf den Webseiten.");

      return;
    } else if (e.getSource () == this.privateChatButton &&
      this.privateChatButton.isEnabled () && this.getOnlineList().selectedName() == null)
    {
      this.setStatusText("Einen Privatchat öffnen und einen Chatpartner dazu einladen");
      return;
    } else if (e.getSource () == this.privateChatButton &&
      this.privateChatButton.isEnabled () && this.getOnlineList().selectedName() != null)
    {
      this.setStatusText("Öffnet einen neuen Privatchat und lädt " +
                         this.getOnlineList().selectedName() + " dazu ein");
      return;
    } else if (e.getSource () == this.sortButton &&
      this.onlineList.getSortMode () == 0)
    {
      this.setStatusText ("Sortiert die Liste der eingeloggten User alphabetisch");
      return;
    } else if (e.getSource () == this.sortButton &&
      this.onlineList.getSortMode () == 1)
    {
      this.setStatusText ("Sortiert die Liste der eingeloggten User nach ihrer Monatsplatzierung in der Liga");
      return;
    }
  }

  public void mouseExited(MouseEvent e)
  {
    // Any exit clears the line, including from components that set no hint.
    this.setStatusText("");
  }

  public void focusGained(FocusEvent e)
  {
    // Clicking a scroll bar would take focus from the chat input, so it is handed straight back.
    if (e.getSource() == this.onlineScrollBar || e.getSource() == this.chatScrollBar)
    {
      this.chatInput.requestFocus();
    }
  }

  public void focusLost(FocusEvent e)
  {
  }
}
