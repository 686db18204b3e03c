/*
 * Drives a card-game client console: it builds the Swing login screen on the event dispatch
 * thread, connects to the server through a TcpClient, and turns server messages and connection
 * events into changes of the login panel, lobby, table list, settings and tournament dialog.
 * Messages arrive on the connection's thread and are handed synchronously to the event dispatch
 * thread through MessageTask. There they are dispatched by message type, and afterwards the
 * delivering thread is paced. Static fields hold the active console, its Session and its
 * ResourceLoader, which other classes reach through getInstance, getSession and getResources;
 * logout clears all three. The lifecycle is init, then resetSession for teardown, then init again
 * after a lost connection or shutdown, and the handlers act only while the state is STATE_RUNNING.
 */
package prip.od.client.dokoclient;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.text.html.parser.ParserDelegator;

import prip.common.util.TextUtil;
import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.TcpClientListener;
import prip.od.shared.model.NameValidator;
import prip.od.shared.model.PlayerList;
import prip.od.shared.model.ServerInfo;
import prip.od.shared.model.Tournament;
import prip.od.client.dokoclient.dispatch.Dispatcher;
import prip.od.client.dokoclient.league.LobbyPanel;
import prip.od.client.dokoclient.liga.DodgeRoom;
import prip.od.client.dokoclient.tablelist.TableListController;
import prip.od.common.core.DodgeTable;

/**
 * Implements the connection listener for network events, ActionListener for the resource-load
 * timer, and ComponentListener so that resizes of the host re-place the current panel.
 */
public class DokoConsole implements TcpClientListener, ActionListener, ComponentListener
{
    /**
     * Card styles chosen by the "karten" parameter in init; cardStyle starts at CARDS_FRENCH and
     * keeps that value when the parameter is missing or unrecognized.
     */
    public static final int CARDS_FRENCH = 1;
    public static final int CARDS_GERMAN = 2;
    public static final int CARDS_ALTERNATE = 3;

    public static final int STATE_LOGGED_IN = 3;

    public static final boolean DEBUG = false;

    public static final String VERSION = "1.45";

    public static final String BUILD_DATE = "11.3.2021";

    /**
     * When true, getFrame casts the host itself to a Frame, and sendClientInfo reports the Java
     * version with the prefix "App".
     */
    public static boolean standalone;

    public static final String PROTOCOL_REVISION = "4";

    public static final String PRICE_TEXT = "3,75";

    public static final int CLIENT_PORT = 8765;

    /**
     * The port initUi uses when the od.server setting names no port.
     */
    public static final int SERVER_PORT = 8766;

    public static final String HOST_DOMAIN = "cardgame-host.example";

    public static final String HOST_WWW = "www.cardgame-host.example";

    /**
     * Lifecycle states kept in state. Their numeric order matters: leaveGame refuses at
     * STATE_STOPPING or above, and the load timer stops itself once the state passes
     * STATE_RUNNING.
     */
    public static final int STATE_STARTING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPING = 2;
    public static final int STATE_STOPPED = 3;
    /**
     * -1 until init runs, so every handler that requires STATE_RUNNING ignores input before then.
     */
    private int state = -1;

    /**
     * Only MODE_ACTIVE is used here, as the value getLayoutMode returns.
     */
    public static final int MODE_IDLE = 0;
    public static final int MODE_ACTIVE = 1;
    public static final int MODE_CLOSED = 2;
    /**
     * Public and also read through getCardStyle; init overwrites it from the "karten" parameter.
     */
    public int cardStyle = CARDS_FRENCH;

    /**
     * The server connection. It is null before initUi connects and after logout or leaveGame stop
     * it, which is why sendMessage tests it for null.
     */
    private TcpClient connection = null;

    /**
     * The host the console lives in; the forwarding methods below and getFrame reach the window
     * system only through it.
     */
    private HostPlatform applet;

    /**
     * Static, so one set of loaded resources outlives a console. startLoading fills it only while
     * it is null, and logout clears it, which forces a full reload on the next start.
     */
    private static ResourceLoader resources = null;
    /**
     * Set once the initial resource load succeeds; sendLogin sends nothing until then.
     */
    private boolean
          loginReady = false;

    private TableListController gameList = null;

    /**
     * The console returned by getInstance; initUi sets it after its started guard, and logout
     * clears it.
     */
    private static DokoConsole instance;

    /**
     * Created in initUi with a fresh ServerInfo and disposed in logout; getSession returns null
     * outside that span.
     */
    private static Session session = null;

    private LobbyPanel lobbyPanel = null;
    private SettingsFrame settingsFrame = null;

    /**
     * Receives friend-list messages. leaveGame shuts it down but keeps the reference, while logout
     * also drops it.
     */
    private Dispatcher dispatcher = null;

    /**
     * Holds the start of the message being handled, or the epoch (time 0) while no message is in
     * progress; getIdleTime reads it.
     */
    Date lastMessageTime = new Date(0);
    // guards lastMessageTime, which is replaced and so can't be its own lock
    private final Object idleLock = new Object();
    /**
     * Reported by isStopped; logout resets it to false.
     */
    boolean stopped = false;

    /**
     * Rebuilt from each "list" message, patched by "upd" and cleared by "reset"; stays null until
     * the first full list arrives.
     */
    private PlayerList playerList = null;

    private GameTable gameTable = null;

    /**
     * Static guard so that initUi runs its one-time setup only once. resetSession clears it only
     * when the login panel is not in state 0.
     */
    public static boolean started = false;

    private LoginPanel loginPanel = null;

    /**
     * Limits checkMemory to one report per login; logout resets it.
     */
    private boolean memoryWarned = false;

    /**
     * Set by joinTable. It blocks further login submissions, chooses between panel states 3 and 8
     * in updateScreen, and decides whether a dropped connection shows the dialog.
     */
    private boolean joined = false;

    /**
     * The modal connection-lost dialog, non-null only while shown; it keeps showConnectionLost
     * from opening a second one.
     */
    private JDialog connectionDialog = null;

    private Thread watchdog = null;

    /**
     * The panel that layoutPanel positions: the login panel first, the lobby after joinTable, and
     * null after logout.
     */
    private JPanel currentPanel = null;

    public String statusText = "";

    /**
     * Set by the tournament "ini" message. The other tournament subtypes and showStartNumber use
     * it without a null check.
     */
    private Tournament tournament = null;
    private TournamentDialog tournamentDialog = null;
    /**
     * The last round number from a "rou" message, mapped to a displayed column through
     * Tournament.planColumn.
     */
    private int tournamentRound = 0;

    public DokoConsole(HostPlatform applet) {
        this.applet = applet;
    }

    /**
     * This method and the others down to loadAudio each forward a single call to the host
     * platform, so the rest of the class never touches the host directly; setTitleText sets the
     * host's name and getDomain returns its file scheme.
     */
    public Container getContentPane() {
        return applet.getContentPane();
    }
    
    public void unregisterListener(ComponentListener listener) {
        applet.removeComponentListener(listener);
    }
    
    public String getParameter(String param) {
        return applet.getParameter(param);
    }
    
    public void showDocument(URL url, String target) {
        applet.openInBrowser(url, target);
    }
    
    public Container getParentContainer() {
        return applet.getParent();
    }
    
    public Component getCanvas() {
        return applet.getComponent();
    }
    
    public void removeComponent(Component comp) {
        applet.remove(comp);        
    }
    
    public void addListener(ComponentListener listener) {
    		applet.addComponentListener(listener);
    }
    
    public void repaintAll() {
        applet.repaint();
    }
    
    public String getDomain() {
        return applet.getFileScheme();
    }
    
    public URL getCodeBase() {
        return applet.getFileRootUrl();
    }
    
    public URL getDocumentBase() {
        return applet.getEmptyUrl();
    }
    
    public void setTitleText(String text) {
        applet.setName(text);
    }
    
    public Image loadImageFromUrl(URL url, String fileName) {
    		return applet.loadImageResource(url, fileName);    	
    }
    
    public Image getImage(URL url) {
    		return applet.loadImage(url);
    }
    
    public AudioClip loadAudio(URL url) {
    		return applet.loadAudioClip(url); 
    }
    
    /**
     * Reads the host parameters, builds the UI on the event dispatch thread, then marks the
     * console running. It is called again after a lost connection and by shutdown.
     */
    public void init() {        
        // STATE_STARTING keeps the message and error handlers idle until the UI exists.
        state = STATE_STARTING;
        new ParserDelegator();

        // Values are compared ignoring case: "frz" gives CARDS_FRENCH, "dt" gives CARDS_GERMAN and
        // "alt" gives 0. Any other value, or no parameter, leaves cardStyle unchanged.
        if(getParameter("karten") != null
                && getParameter("karten").equalsIgnoreCase("frz"))
        {
            cardStyle = CARDS_FRENCH;
        }
        else if(getParameter("karten") != null
                && getParameter("karten").equalsIgnoreCase("dt"))
        {
            cardStyle = CARDS_GERMAN;
        }
        else if(getParameter("karten") != null
                && getParameter("karten").equalsIgnoreCase("alt"))
        {
            cardStyle = 0;
        }
        // Without "sid", sessionId keeps its empty default, and sendClientInfo then sends no
        // SessionID message.
        if(getParameter("sid") != null)
        {
            sessionId = getParameter("sid");
        }
        InitTask t = new InitTask();
        t.owner = this;
        try
        {
            // initUi runs on the event dispatch thread while init waits for it, so init has to be
            // called from another thread, as shutdown and stateChanged do. A failure inside initUi
            // is only printed.
            SwingUtilities.invokeAndWait(t);
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }
        // RUNNING is set only after initUi returns, so handleMessage drops any message that
        // arrives during setup.
        state = STATE_RUNNING;
    }

    /**
     * Runs on the event dispatch thread. The look and feel and the login panel are set up on every
     * call; the connection, resources and session are set up only while started is false.
     */
    private void initUi() {
		// set global LaF
		try {
			// Nimbus is tried first and Metal if that fails. If both fail, the current look and
			// feel stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) { // ignore
			try {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch (Exception e1) {} // ignore
		}
        
        // Tooltips appear after 250 ms and stay up for as long as 30 seconds.
        ToolTipManager.sharedInstance().setInitialDelay(250);
        ToolTipManager.sharedInstance().setDismissDelay(30000);
        
        // A null layout means layoutPanel places the panels by hand; componentResized calls it
        // again on every resize.
        getContentPane().setLayout(null);
        addListener(this);
        loginPanel = new LoginPanel(this);
        currentPanel = loginPanel;
        loginPanel.setSize(600, 500);
        getContentPane().add(loginPanel);
        getContentPane().setBackground(new Color(0x228b22));
        layoutPanel();
        // LoginPanel interprets these numeric panel states. State 10 is set before the one-time
        // setup, and state 0 is set when that setup is skipped.
        loginPanel.setPanelState(10);
        /*
         * if we have already initialized, don't do it again
         */
        if(started)
        {
            loginPanel.setPanelState(0);
            return;
        }
        started = true;

        // From here on, the static instance, the session and the player list belong to this
        // console.
        instance = this;
        loginReady = false;
        session = new Session(new ServerInfo());
        playerList = null;

        // The dispatcher exists before any connection is opened, because handleFriendLists calls
        // it without a null check.
        dispatcher = new Dispatcher(this);
        
      setTitleText("Kartentisch Ligakonsole V" + VERSION + "(" + BUILD_DATE + ")");
        // Starts the resource load and a 100 ms timer that reports progress to the login panel and
        // finally calls setLoginReady.
        startLoading();
        settingsFrame = new SettingsFrame(this);
        new ConsoleHelper(this);
        Toolkit.getDefaultToolkit().setDynamicLayout(false);
        repaintAll();
        try
        {
            // Setting a system property can throw under a security manager; that failure is
            // ignored.
            System.setProperty("java.net.preferIPv4Stack", "true");
        }
        catch(Exception exc)
        {}
        // The server address: the setting od.server ("host" or "host:port").
        String[] address = System.getProperty("od.server", "203.0.113.10").split(":");
        String host = address[0];
        // For example, "host:9000" gives port 9000, while a bare "host" keeps SERVER_PORT.
        int port = address.length > 1 ? Integer.parseInt(address[1]) : SERVER_PORT;
        connection = new TcpClient();
        // Registered before connect, so this console's stateChanged, loggedIn, loginConfirmed and
        // messageReceived get the connection's events from the start.
        connection.addListener(this);
        connection.connect(host, port);
        // One watchdog for the console; it ends after its one report.
        if(watchdog == null)
        {
            watchdog = new Thread(new TimeoutWatchdog(this), "TimeoutWatchdog");
            // As a daemon thread it does not keep the JVM alive on exit.
            watchdog.setDaemon(true);
            watchdog.start();
        }
    }

    /**
     * Closes the current session and resets the state.
     */
    public void resetSession()
    {
        // During logout the state is STATE_STOPPING, so handleMessage and reportError ignore anything
        // that arrives meanwhile.
        state = STATE_STOPPING;
        // Read before logout, because logout sets loginPanel to null.
        if(started && loginPanel.getPanelState() != 0)
        {
            /* this makes it possible to restart from the beginning */
            started = false;
        }
        logout();
        state = STATE_STOPPED;
    }
    
    /**
     * Tears down in a set order. The sound is stopped and the logout request sent, then windows
     * and panels are closed, then the dispatcher, session and static references are cleared, and
     * the connection is stopped last.
     */
    private void logout() {
        // Runs while resources is still set; logout sets it to null further down.
        getResources().stopSound("aHeartbeat");
        Message msg = new Message();
        msg.setType("CS");
        msg.append("LogoutRequest");
        // Sent while the connection is still open; the connection is stopped only near the end.
        sendMessage(msg);
        if(gameTable != null)
        {
            gameTable.close();
            gameTable = null;
        }
        if(gameList != null)
        {
            gameList.dispose();
            gameList.hide();
            gameList = null;
        }
        if(loginPanel != null)
        {
            removeComponent(loginPanel);
            loginPanel = null;
        }
        if(lobbyPanel != null)
        {
            lobbyPanel.stop();
           getContentPane().remove(lobbyPanel);
            lobbyPanel = null;
        }
        if(settingsFrame != null)
        {
            settingsFrame.setVisible(false);
            settingsFrame = null;
        }
        if(tournamentDialog != null)
        {
            tournamentDialog.hide();
            tournamentDialog = null;
        }
        hideConnectionLost();
        joined = false;
        memoryWarned = false;
        stopped = false;
        // The dispatcher and the session are shut down before their references are dropped, so
        // later calls to getDispatcher or getSession return null.
        dispatcher.shutdown();
        dispatcher = null;
        playerList = null;
        // Clearing the static loader makes the next startLoading load everything again.
        resources = null;
        session.dispose();
        session = null;
        instance = null;
        if(connection != null)
        {
            // Detached before closing. If closing reported state 4, stateChanged would otherwise
            // start resetSession and init again.
            connection.removeListener(this);
            connection.stop();
            connection = null;
        }
        // Stops componentResized from calling layoutPanel once the panels are gone.
        unregisterListener(this);
        currentPanel = null;
    }
    
    public void onUnload() {}

    public int getCardStyle()
    {
        return cardStyle;
    }

    /**
     * Set the progress properties from an outside class
     * @param progress
     */
    public void setLoginProgress(int progress)
    {
        // Needs the login panel, which is null after logout.
        loginPanel.setProgress(progress);
    }

    public void leaveGame()
    {
        // Runs only while the state is below STATE_STOPPING. The login panel, lobby and resources are
        // kept for a new login; only the connection is closed.
        if(getState() >= STATE_STOPPING)
        {
            return;
        }
        if(loginPanel != null)
        {
            loginPanel.setPanelState(9);
        }
        hideConnectionLost();
        if(gameTable != null)
        {
            gameTable.close();
            gameTable = null;
        }
        if(lobbyPanel != null)
        {
            lobbyPanel.setVisible(false);
        }
        if(gameList != null)
        {
            gameList.hide();
        }
        if(settingsFrame != null)
        {
            settingsFrame.setVisible(false);
            settingsFrame = null;
        }
        // Only shut down, not dropped: the field still refers to this dispatcher afterwards.
        dispatcher.shutdown();
        if(connection != null)
        {
            connection.removeListener(this);
            connection.stop();
            connection = null;
        }
        loginPanel.requestFocusInWindow();
    }

    /**
     * Runs on the event dispatch thread through MessageTask, one message at a time.
     */
    public void handleMessage(Message message) {
        try {
	            // Messages are handled only while the console is in STATE_RUNNING; in every other
	            // state they are dropped.
	            if (getState() != STATE_RUNNING) {
	                return;
	            }
	            // Marks the start of handling; getIdleTime measures from this point until the
	            // reset below.
	            synchronized (idleLock) {
	                lastMessageTime = new Date();
	            }
	            // Types are compared exactly. A type not listed here is ignored, but it still sets
	            // and resets the idle stamp.
	            if (message.getType().compareTo("Z") == 0) { // status data
	                session.handleZMessage(message);
	            } else if (message.getType().compareTo("CS") == 0) { // account
	                handleLoginReply(message);
	            } else if (message.getType().compareTo("DK") == 0) { // table
	                handleTableMessage(message);
	            } else if (message.getType().compareTo("CT") == 0) { // table info
	                handleTableInfo(message);
	            } else if (message.getType().compareTo("DG") == 0) { // lists
	                handleListMessage(message);
	            } else if (message.getType().compareTo("SS") == 0) { // info
	                handleInfo(message);
	            } else if (message.getType().compareTo("FL") == 0) { // friends lists
	                handleFriendLists(message);                
	            } else if (message.getType().compareTo("TN") == 0) { // tournament
	                handleTournamentMessage(message);                
	            }
	            // An exception in a handler skips this reset, so getIdleTime keeps counting from
	            // the message that failed.
	            synchronized (idleLock) {
	                lastMessageTime = new Date(0);
	            }
        } catch (NullPointerException e) {
        	// File bug report
        	reportError("NullPointerEx", e);
        } catch (Exception e) {
        	// Both catches go to reportError; only the source label differs, "NullPointerEx" or
        	// "Exception".
        	reportError("Exception", e);
			}
    }

    /** Sends an error message to the server */
    public void reportError(String source, Exception e) {
    	// Reports only while running, so errors during teardown are not sent.
    	if(getState() != STATE_RUNNING) {
        return;
    	}
    	if(e == null) {
        e = new Exception("emptyexcp");
    	}
    	// errorCount is static, so the limit spans consoles. Calls 1 to 6 are sent normally. Call
    	// 7 recurses with the limit text as source, which raises the count to 8, and that report
    	// is sent. From call 9 on nothing is sent, so there are seven reports in all.
    	errorCount++;
    	if(errorCount == 7) {
        reportError("Maximale Anzahl Fehlermeldungen erreicht, keine weiteren werden gesendet", e);
        return;
    	} else if(errorCount > 8) {
    		return;
    	}
    	Message msg = new Message("CS", "ClientError");
    	String txt = "";
        // The tag reads [name/version/java/source], with "-" in place of the name before an
        // account is known.
        if(getInstance().getPlayerName() != null && getInstance().getPlayerName().length() != 0) {
            txt = "[" + getInstance().getPlayerName() + "/" + VERSION + "/"
                + System.getProperty("java.version") + "/"+ source + "]";
        } else {
            txt = "[-/" + VERSION + "/"
                + System.getProperty("java.version") + "/"+ source + "]";
        }
        try {
        	StringWriter strWriter = new StringWriter();
        	e.printStackTrace(new PrintWriter(strWriter));
            String msgDet = strWriter.toString();
            // Line breaks and tabs are removed so the trace fits into one message field.
            msgDet = TextUtil.replace(msgDet, "\r\n", "");
            msgDet = TextUtil.replace(msgDet, "\r", "");
            msgDet = TextUtil.replace(msgDet, "\n", "");
            msgDet = TextUtil.replace(msgDet, "\t", "");
            // A trace longer than 400 characters keeps only its first 399.
            if(msgDet.length() > 400)
            {
            msgDet = msgDet.substring(0, 400 - 1);
            }
            txt += " **StackTrace** : " + msgDet;
        } catch(Exception e1) {
        }
        // Needs a live connection; the connection's last message is appended for context.
        txt += " **LastSM** : " + connection.getLastMessage().toLine();
        // extra diagnostics for a specific status message
        try {
        // Extra diagnostics are added only when the last status message contains ":Z:h:4:5:". Any
        // exception in this block is turned into the fallback marker text.
        if (connection.getLastMessage().toLine().contains(":Z:h:4:5:")) {
        	// In that case the text is cut to 699 characters before the marker is added.
        	if(txt.length() > 700)
            {
            txt = txt.substring(0, 699);
            }
        	// The table list's presence is reported.
        	if(getSession().getTableManager() == null) {
            txt += "*LiTabnull*";
        	}
         }
      } catch(Exception e1) {txt+="Fehler bei zh45 Fehlererkennung!";}
        // Final cap: a text of 990 or more characters is cut to 989.
        if(txt != null && txt.length() >= 990) {
        	// keep the message below 1K
        	txt = txt.substring(0, 989);
        }
        msg.append(txt);
        // When sending fails, for example because there is no connection, the error is shown to
        // the user in a dialog instead.
        if (!getInstance().sendMessage(msg)) {
            getInstance().showMessage(null, "Es ist ein interner Fehler aufgetreten Fehlercode 3. " +
                "Msg : " + ConsoleHelper.sanitize(e.getMessage()) + ". Java Client Version : " + System.getProperty("java.version"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                JOptionPane.ERROR_MESSAGE);
        }
    }
    
    private void checkMemory() {
        if (memoryWarned) {
            return;
        }
        // Collects garbage first so that the reading reflects live data.
        Runtime.getRuntime().gc();
        
        // Both figures are in thousands of bytes. For example, total 200000 and free 8000 give
        // round(192000 / 200000 * 100) = 96, which reaches the 95 percent limit and sends one
        // report.
        double total = Runtime.getRuntime().totalMemory() / 1000L;
        double free = Runtime.getRuntime().freeMemory() / 1000L;
        long usedPercent = Math.round((total - free) / total * 100.0);
        if(usedPercent < 95) {
            return;
        }
        memoryWarned = true;
        Message msg = new Message("CS", "ClientError");
        String txt = "";
        if(getPlayerName() != null && getPlayerName().length() != 0) {
            txt = "[" + getPlayerName() + "/" + VERSION + "/"
                + System.getProperty("java.version") + "/OutOfMem("+total + "/"
                + free + "/" + usedPercent + "%)]";
        } else {
            txt = "[-/" + VERSION + "/"
                + System.getProperty("java.version") + "/OutOfMem("+total + "/"
                + free + "/" + usedPercent + "%)]";
        }
        // Needs a live connection for its last message.
        txt += " CurrentSM : " + connection.getLastMessage().toLine();
        msg.append(txt);
        sendMessage(msg);
    }

    /**
     * Handles CS account replies by the reply name in field 0.
     */
    private void handleLoginReply(Message message)
    {
        // LogoutGranted needs no action.
        if(message.getField(0).compareTo("LogoutGranted") == 0)
        {
        }
        else if(message.getField(0).compareTo("LoginDenied") == 0)
        {
            // State 4 returns the panel to input, and field 1 selects the reason shown; an unknown
            // reason shows no text.
            loginPanel.setPanelState(4);
            if(message.getField(1).equalsIgnoreCase("WrongPW"))
            {
                loginPanel.showError("Falsches Passwort. Groß- und Kleinscheibung beachten!");
                // The whole password is selected, so typing replaces it.
                loginPanel.passwordField.setSelectionStart(0);
                loginPanel.passwordField.setSelectionEnd(loginPanel.passwordField.getText().length());
                loginPanel.passwordField.requestFocus();
            }
            else if(message.getField(1).equalsIgnoreCase("NoService"))
            {
                loginPanel.showError("Account hat keinen Zugang zu dieser Konsole");
            }
            else if(message.getField(1).equalsIgnoreCase("LoggedIn"))
            {
                loginPanel.showError("Account ist bereits eingeloggt");
            }
            else if(message.getField(1).equalsIgnoreCase("NotActivated"))
            {
                loginPanel.showError("Account ist noch nicht aktiviert");
            }
            else if(message.getField(1).equalsIgnoreCase("AccDeleted"))
            {
                loginPanel.showError("Account existiert nicht mehr");
            }
            else if(message.getField(1).equalsIgnoreCase("IPBanned"))
            {
                loginPanel.showError("Login zur Zeit nicht möglich");
            }
            else if(message.getField(1).equalsIgnoreCase("AccountUnknown"))
            {
                loginPanel.showError("Unbekannter Accountname");
                loginPanel.nameField.setSelectionStart(0);
                loginPanel.nameField.setSelectionEnd(loginPanel.nameField.getText().length());
                loginPanel.nameField.requestFocus();
            }
            else if(message.getField(1).equalsIgnoreCase("FrozenAccount"))
            {
                loginPanel.showError("Login nicht möglich. Account eingefroren.");
                getInstance().showMessage(null, 
                	"Dein Account wurde eingefroren. Für weitere Informationen " +
                    "logge Dich bitte in die Accountverwaltung auf den Webseiten ein. Dir wurde " +
                    "außerdem eine Mail zugestellt, die den Grund erläutert und Dir mitteilt, wie " +
                    "Du den Account wieder freischalten kannst.", JOptionPane.ERROR_MESSAGE);
            }
            else if(message.getField(1).equalsIgnoreCase("Blocked"))
            {
                loginPanel.showError("Login nicht möglich. Zugang temporär gesperrt.");
                getInstance().showMessage(null, 
                    "Du kannst Dich momentan nicht einloggen, da Dein Account für " +
                    "den Zugang gesperrt ist.", JOptionPane.ERROR_MESSAGE);
            }
        }
         else if(message.getField(0).compareTo("LoginQueue") == 0)
        {
            // Field 1 is the queue position and field 2 the expected wait turned into minutes. -1
            // shows an unknown wait, values up to 60 show "<1min", and for example 150 gives
            // round(2.5) = 3, shown as "ca. 3 min".
            int pos = message.getInt(1);
            int dur = message.getInt(2);
            loginPanel.setPanelState(7);
            if(dur == -1)
            {
                loginPanel.showQueueUnknown(pos);
            }
            else
            {
                if(dur <= 60)
                {
                    loginPanel.showQueue(pos, "<1min");
                }
                else
                {
                    long min = Math.round(dur / 60.0);
                    loginPanel.showQueue(pos, "ca. " + min + " min");
                }
            }
        }
        else if(message.getField(0).compareTo("LoginQueuePos") == 0)
        {
            // Handled the same way as LoginQueue.
            int pos = message.getInt(1);
            int dur = message.getInt(2);
            loginPanel.setPanelState(7);
            if(dur == -1)
            {
                loginPanel.showQueueUnknown(pos);
            }
            else
            {
                if(dur <= 60)
                {
                    loginPanel.showQueue(pos, "<1min");
                }
                else
                {
                    long min = Math.round(dur / 60.0);
                    loginPanel.showQueue(pos, "ca. " + min + " min");
                }
            }
        }
        else if(message.getField(0).compareTo("ServerMsg") == 0)
        {
            showMessage(null, message.getField(1), JOptionPane.INFORMATION_MESSAGE);
        }
        else if(message.getField(0).compareTo("OfferLigaBonus") == 0)
        {
            showLigaCongrats();
        }
    }

    private void handleTableMessage(Message message)
    {
        // The first table message opens the table list, so the list exists before it handles the
        // message.
        if(gameList == null)
        {
            showGameList();
        }
        // Without server data showGameList made no list, and the message is dropped.
        if(gameList != null)
        {
            gameList.handleMessage(message);
        }
    }

    private void handleListMessage(Message message)
    {
        if(message.getField(0).equals("list"))
        {
            // The list data starts at field index 1.
            playerList = new PlayerList(message, 1);
        }
        else if(message.getField(0).equals("upd"))
        {
            // An update that arrives before any full list is dropped.
            if(playerList != null)
            {
                playerList.update(message, 1);
            }
        }
        else if(message.getField(0).equals("reset"))
        {
            // Returns before the refresh, since nothing is left to refresh.
            playerList = null;
            return;
        }
        if(playerList != null)
        {
            playerList.refresh();
        }
        // In mode 3, the table list's window, if open, is also refreshed after every list change.
        if(gameList != null && gameList.getMode() == 3)
        {
            if(gameList.getWindow() != null)
            {
                gameList.getWindow().refresh();
            }
        }
    }

    /**
     * Subtypes are told apart by field 0. All but "ini" and "rou" use tournament and
     * tournamentDialog directly, so they rely on an earlier "ini".
     */
    private void handleTournamentMessage(Message message)
    {
        if(message.getField(0).equals("ini"))
        {
            // "ini" replaces any previous tournament, but the dialog is opened only once.
            tournament = new Tournament(message);
            ensureTournamentDialog();
            tournamentDialog.update(tournament);
            showStartNumber();
            // Four players per table. The round shown is planColumn's result plus one.
            int ppt = 4;
            int col = Tournament.planColumn(tournament.getPlayerCount(), tournamentRound, ppt);
            tournamentDialog.setRound(col + 1);
        }
        else if(message.getField(0).equals("pun"))
        {
            tournament.punish(message.getInt(1), message.getInt(2));
            tournamentDialog.update(tournament);
        }
        else if(message.getField(0).equals("spi"))
        {
            String player = null;
            // An empty field 1 clears the seat by setting its player to null.
            if(message.getField(1).length() > 0)
            {
                player = message.getField(1);
            }
            tournament.setPlayer(message.getInt(2), player);
            tournamentDialog.update(tournament);
            showStartNumber();
        }
        else if(message.getField(0).equals("sta"))
        {
            tournament.setStatus(message.getInt(1), message.getInt(2));
            tournamentDialog.update(tournament);
            showStartNumber();
        }
        else if(message.getField(0).equals("tab"))
        {
            tournament.setTable(message.getInt(1), message.getInt(2), message.getInt(3));
            tournamentDialog.update(tournament);
            showStartNumber();
        }
        else if(message.getField(0).equals("rou"))
        {
            tournamentRound = message.getInt(1);
            // The round is stored even without a dialog, and the next "ini" uses it for the
            // column.
            if(tournamentDialog != null)
            {
                int ppt = 4;
                int col = Tournament.planColumn(tournament.getPlayerCount(), tournamentRound, ppt);
                tournamentDialog.setRound(col + 1);
                tournamentDialog.update(tournament);
            }
        }
    }

    private void showStartNumber()
    {
        // findPlayer returns -1 for a player who is not in the tournament.
        int seat = tournament.findPlayer(getInstance().getPlayerName());
        if(seat == -1)
        {
            tournamentDialog.setText("Du nimmst nicht an diesem Turnier teil.");
            return;
        }
        Tournament.Seat player = tournament.getSeat(seat);
        // Start number and place are stored from 0 and shown from 1, while the table number is
        // shown as stored. For example, startNumber 0, table 3 and place 2 read as Startnummer 1,
        // Tisch 3, Platz 3.
        tournamentDialog.setText("Du nimmst als Startnummer " + (player.startNumber + 1) + 
            " an Tisch " + player.table + " auf Platz " + (player.place + 1) + " an dieser " +
            "Turnierrunde teil.");
    }

    private void ensureTournamentDialog()
    {
        if(tournamentDialog != null)
        {
            return;
        }
        // Created and shown once; leaveTournament clears it, so a later "ini" opens a new one.
        tournamentDialog = new TournamentDialog();
        tournamentDialog.show();
    }

    public void leaveTournament()
    {
        // Only a user who is not seated can leave. Participants, and calls made while no dialog
        // exists, return without sending.
        if(tournamentDialog == null || tournament.findPlayer(getInstance().getPlayerName()) != -1)
        {
            return;
        }
        tournamentDialog.hide();
        tournamentDialog = null;
        Message msg = new Message("TN", "ric");
        getInstance().sendMessage(msg);
    }

    private void handleTableInfo(Message message)
    {
        // Without a lobby, table info is queued in the session's incoming list rather than passed
        // on.
        if(lobbyPanel != null)
        {
            lobbyPanel.handleMessage(message);
        }
        else
        {
            session.getIncoming().add(message);
        }
    }

    private void handleInfo(Message message)
    {
        // Only Info messages with subtypes 5 and 8 are handled; other subtypes and other field-0
        // values are ignored.
        if(message.getField(0).compareTo("Info") == 0)
        {
            // Subtype 5 carries the knowledge level in field 2. Subtype 8 carries fields 2 to 10: six flags
            // where 1 means true, two values, then a seventh flag.
            if(message.getInt(1) == 5)
            {
                getSettingsFrame().setKnowledgeLevel(message.getInt(2), false);
            }
            else if(message.getInt(1) == 8)
            {
                getSettingsFrame().setSoundEnabled(message.getInt(2) == 1, false);
                getSettingsFrame().setAvatarsEnabled(message.getInt(3) == 1, false);
                getSettingsFrame().setLastCardEnabled(message.getInt(4) == 1, false);
                getSettingsFrame().setKibitzBlocked(message.getInt(5) == 1, false);
                getSettingsFrame().setAutoPickupEnabled(message.getInt(6) == 1, false);
                getSettingsFrame().setQuickHandEnabled(message.getInt(7) == 1, false);
                getSettingsFrame().setCardSize(message.getInt(8), false);
                getSettingsFrame().setSortOrder(message.getInt(9), false);
                getSettingsFrame().setChatOff(message.getInt(10) == 1, false);
            }
        }
    }

    private void handleFriendLists(Message message)
    {
        // Friend-list messages go to the dispatcher unchanged.
        dispatcher.dispatch(message);
    }

    public void submitLogin(String login, String password)
    {
        // A login is accepted only while the connection is in state 2 and ready and no table has
        // been joined; otherwise the call returns silently.
        if(connection.getState() != 2
            || !connection.isReady() || joined)
        {
            return;
        }
        // NameValidator codes: -1 too long, -2 too short, -3 bad characters, -4 forbidden words.
        // Each error selects the name for correction, and any other code lets the login go on.
        int code = NameValidator.validate(login);
        if(code == -1)
        {
            loginPanel.showError("Name ist zu lang. Maximal 12 Zeichen.");
            loginPanel.nameField.requestFocus();
            loginPanel.nameField.setSelectionStart(0);
            loginPanel.nameField.setSelectionEnd(loginPanel.nameField.getText().length());
            return;
        }
        else if(code == -2)
        {
            loginPanel.showError("Name ist zu kurz. Mindestens 3 Zeichen.");
            loginPanel.nameField.requestFocus();
            loginPanel.nameField.setSelectionStart(0);
            loginPanel.nameField.setSelectionEnd(loginPanel.nameField.getText().length());
            return;
        }
        else if(code == -3)
        {
            loginPanel.showError("Name darf nur aus Zahlen und Buchstaben bestehen.");
            loginPanel.nameField.requestFocus();
            loginPanel.nameField.setSelectionStart(0);
            loginPanel.nameField.setSelectionEnd(loginPanel.nameField.getText().length());
            return;
        }
        else if(code == -4)
        {
            loginPanel.showError("Der Username enthält ungültige Wörter.");
            loginPanel.nameField.requestFocus();
            loginPanel.nameField.setSelectionStart(0);
            loginPanel.nameField.setSelectionEnd(loginPanel.nameField.getText().length());
            return;
        }
        // sendLogin reads name and password from the panel fields, not from these arguments, so
        // callers must fill the fields first, as loggedIn does.
        loginPanel.setPanelState(5);
        sendLogin();
    }

    private int sendLogin()
    {
        // Returns -1 unless the panel is in state 5, the state submitLogin sets.
        if(loginPanel.getPanelState() != 5)
        {
            return -1;
        }
        // Returns -2 while resources are loading or the connection is not in state 2. The panel
        // then stays in state 5, so setLoginReady(true) later calls sendLogin again and the
        // request goes out then; whichever of submission and loading finishes last triggers the
        // request.
        if(loginReady && connection.getState() == 2)
        {
            String login = loginPanel.nameField.getText();
            String password = loginPanel.passwordField.getText();
            Message msg = new Message();
            msg.setType("CS");
            msg.append("LoginRequest");
            msg.append(login);
            msg.append(password);
            sendMessage(msg);
            // State 6 stops a repeated call from sending the request twice.
            loginPanel.setPanelState(6);
            return 1;
        }
        return -2;
    }

    /**
     * Marks the console as joined, which makes submitLogin refuse further logins and updateScreen
     * show panel state 8.
     */
    void joinTable()
    {
        joined = true;
        gameTable = new GameTable();
        loginPanel.setPanelState(8);

        // The login panel is swapped for the lobby only once; later calls reuse the lobby.
        if(lobbyPanel == null)
        {
            lobbyPanel = new LobbyPanel();
            getContentPane().remove(loginPanel);
            getContentPane().add(lobbyPanel);
            currentPanel = lobbyPanel;
            layoutPanel();
        }
        
        // join the table stored with the account, if any
        int tableId = DokoConsole.getSession().getAccount().getTableId();
        // A table id of 0 means the account has no stored table, so nothing is sent.
        if(tableId != 0)
        {
            Message msg = new Message();
            msg.setType("DK");
            msg.append("JoinTable");
            msg.append(String.valueOf(tableId));
            getInstance().sendMessage(msg);
        }
    }

    public void showGameList()
    {
        // Without server data the list is not built; the user is told, and gameList stays as it
        // was.
        if(getSession().getServerData() == null)
        {
            getInstance().showMessage(null, "Fehlermeldung : Serverdaten sind nicht eingetroffen. Bitte informieren Sie den Administrator über die Fehlermeldung", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reused across calls, so show only makes the existing list visible again.
        if(gameList == null)
        {
            gameList = new TableListController();
        }
        gameList.show();
    }

    public void showSettingsFrame()
    {
        settingsFrame.setVisible(true);
    }

    private void startLoading()
    {
        // Loads only while the static loader is null, so a login after leaveGame reuses the
        // resources already loaded.
        if(resources == null)
        {
            resources = new ResourceLoader();
            resources.loadResources();
            resources.loadFont();
            resources.beginLoad("initLoad");
            resources.loadAll();
            resources.start();
        }
        // The timer calls actionPerformed every 100 ms until the load finishes or the console
        // stops.
        javax.swing.Timer timer = new javax.swing.Timer(100, this);
        timer.setRepeats(true);
        timer.start();
    }

    public void setLoginReady(boolean loginReady)
    {
        this.loginReady = loginReady;
        // With true, progress is set to 100 and any pending login is sent; with false, the panel's
        // progress is set to -1.
        if(loginReady)
        {
            getInstance().setLoginProgress (100);
            sendLogin();
        }
        else
        {
            loginPanel.setProgress(-1);
        }
    }

    public boolean sendMessage(Message msg)
    {
        // Returns false when there is no connection, so callers such as reportError can notice the
        // failure.
        if(connection == null)
        {
            return false;
        }
        return connection.sendMessage(msg);
    }

    /* setter & getter
     * ---------------------------------------------------------------------------------------------
     */
    public Dispatcher getDispatcher()
    {
        return dispatcher;
    }

    public SettingsFrame getSettingsFrame()
    {
        return settingsFrame;
    }

    public LobbyPanel getLobbyPanel()
    {
        return lobbyPanel;
    }

    public String getPlayerName()
    {
        // null before the server has sent the account (the watchdog and error reports test for it)
        return getSession().getAccount() == null ? null : getSession().getAccount().getName();
    }

    public TableListController getGameList()
    {
        return gameList;
    }

    public static Session getSession()
    {
        return session;
    }

    public static DokoConsole getInstance()
    {
        // Null before initUi and after logout; callers such as reportError and showStartNumber
        // call it without a null check.
        return instance;
    }

    public GameTable getGameTable()
    {
        return gameTable;
    }

    public PlayerList getPlayerList()
    {
        return playerList;
    }

    public LoginPanel getLoginPanel()
    {
        return loginPanel;
    }

    public TcpClient getConnectionHelper()
    {
        return connection;
    }

    public int getState()
    {
        return state;
    }

    public long getIdleTime()
    {
        // Reads under the same lock as the writes in handleMessage, so a reader on another thread
        // gets a consistent value.
        synchronized(idleLock)
        {
            // -1 while no message is being handled; otherwise the milliseconds since handling
            // began, for example 2500 for a message still running after 2.5 seconds.
            if(lastMessageTime.getTime() == 0)
            {
                return -1;
            }
            return (new Date()).getTime() - lastMessageTime.getTime();
        }
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public static ResourceLoader getResources()
    {
        return resources;
    }

    private void sendClientInfo()
    {
        String java = System.getProperty("java.version");
        // In standalone mode the reported Java version gets the prefix "App".
        if(standalone)
        {
            java = "App" + java;
        }
        Message msg = new Message();
        msg.setType("CS");
        msg.append("ClientAgent");
        msg.append(java);
        sendMessage(msg);
        // The client version and, when set, the session id follow as separate CS messages.
        sendMessage(new Message("CS", "ClientVersion", VERSION));
        if(sessionId != null && sessionId.length() > 0)
        {
           sendMessage(new Message("CS", "SessionID", sessionId));
        }
    }

    /* Schnittstelle ActionListener
     * ---------------------------------------------------------------------------------------------
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Once the console stops, the timer is no longer needed and detaches itself.
        if(getState() > STATE_RUNNING)
        {
            // stop the timer, its no longer needed
            javax.swing.Timer src = (javax.swing.Timer) e.getSource();
            src.stop();
            src.removeActionListener(this);
            return;
        }
        // Load states 2 and 3 both end the polling. State 2 draws the card outlines and marks
        // login ready; state 3 marks it not ready, which sets the progress to -1. Any other state
        // only updates the progress bar.
        int state = getResources().getLoadState("initLoad");
        if(state == 2 || state == 3)
        {
            if(state == 2)
            {
                getResources().drawCardOutlines();
            }
            getInstance().setLoginReady(state == 2);

            // stop the timer, its no longer needed
            javax.swing.Timer src = (javax.swing.Timer) e.getSource();
            src.stop();
            src.removeActionListener(this);
        }
        else
        {
            int progress = getResources().getLoadProgress("initLoad");
            getInstance().setLoginProgress(progress);
        }
    }

    public void showMessage(Frame r, String text, int type)
    {
        // Without a given frame, the one from getFrame is used, and it is restored from minimized.
        if (r == null)
            r = this.getFrame();
        r.setExtendedState(Frame.NORMAL);
        r.requestFocusInWindow();
        // The text goes into a 250-pixel-wide HTML table, so long messages wrap and are justified.
        JOptionPane pane = new JOptionPane(
            "<html><table width=250><tr><td><div " + //$NON-NLS-1$
            "style='text-align:justify'>" + text + //$NON-NLS-1$
                "</div></td></tr></table></html>", type); //$NON-NLS-1$
        JDialog dlg = pane.createDialog(r, "Hinweis"); //$NON-NLS-1$
        // Modeless, so the call returns at once and the dialog frees itself when closed.
        dlg.setModalityType(Dialog.ModalityType.MODELESS);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setVisible(true);
    }

    public void showLigaDialog(Frame r, String text, String title)
    {
        if (r == null)
            r = this.getFrame();
        r.setExtendedState(Frame.NORMAL);
        r.requestFocusInWindow();

        // showOptionDialog returns the chosen index, so the second button returns 1, which equals
        // JOptionPane.NO_OPTION. Closing the dialog returns CLOSED_OPTION and opens nothing. The
        // second button is the default.
        Object[] options = { "OK, Danke",
            "Wie werde ich Liga-Spieler?" }; //$NON-NLS-1$ //$NON-NLS-2$
        // Show the dialog and wait for user into to select an option:
        int result = JOptionPane.showOptionDialog(r, text, title,
            JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null,
            options, options[1]);
        // the second option opens the order page
        if (result == JOptionPane.NO_OPTION) {
            openUrl("http://www.cardgame-host.example/spielzeit-bestellen"); //$NON-NLS-1$
        }
    }
    /*******************************************************************************************
    ** Schnittstelle TcpClientListener
    *******************************************************************************************/

    @Override
    public void stateChanged(TcpClient connection,  int old_state, int new_state)
    {
            // A drop to state 1 is shown to the user only after a table has been joined; the
            // dialog is built later on the event dispatch thread.
            if(new_state == 1 && joined)
        {
            try
            {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        showConnectionLost();
                    }
                });
            }
            catch(Exception exc)
            {}
        }
        // Brings the login panel in line with the new state, waiting for the event dispatch
        // thread.
        runOnEdt();
        // State 4 restarts the console on the calling thread: teardown first, then a full init,
        // which waits for the UI.
        if(new_state == 4)
        {
            resetSession();
            init();
        }
    }

    @Override
    public void loggedIn(TcpClient connection)
    {
        runOnEdt();
        // Client information is sent before any login request.
        sendClientInfo();
        // The ln and lp parameters prefill the login. A name alone puts the panel in state 4; name
        // and password together submit at once.
        String login = getParameter("ln");
        String password = getParameter("lp");
        if(login != null)
        {
            loginPanel.nameField.setText(login);
            loginPanel.setPanelState(4);
        }
        if(login != null && password != null)
        {
            loginPanel.passwordField.setText(password);
            submitLogin(login, password);
        }
    }

    @Override
    public void messageReceived(TcpClient connection, Message message)
    {
        // handleMessage runs on the event dispatch thread while this thread waits, so messages are
        // handled one at a time in arrival order.
        MessageTask t = new MessageTask();
        t.owner = this;
        t.message = message;
        try
        {
            // Paces the delivering thread after handleMessage has run on the event dispatch
            // thread, so later messages wait. A body with "DK:NewGamePhase:2" adds 800 ms. Then
            // "DK:NewActPlayCard" while the quick hand display is off adds 190 ms, and any other body
            // adds 50 ms, so a new phase costs 850 ms. Interrupts are swallowed.
            SwingUtilities.invokeAndWait(t);
        }
        catch(Exception e) {}

        String body = message.getBody();
        if (body != null && body.contains("DK:NewGamePhase:2")) {
            try {
                   Thread.sleep(800);
            } catch (InterruptedException e) {
            }
         }
        if (body != null 
                && body.contains("DK:NewActPlayCard")    //$NON-NLS-1$
                && !getInstance().getSettingsFrame().isQuickHandEnabled()) {
                try {
                    Thread.sleep(190);
                } catch (InterruptedException e) {
                }  
        } else {
            try {
               Thread.sleep(50);
            } catch (InterruptedException e) {
            }

        }
    }

    @Override
    public void loginConfirmed(TcpClient connection)
    {
        runOnEdt();
        try
        {
            // Closes the connection-lost dialog on the event dispatch thread once the login is
            // confirmed again.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    hideConnectionLost();
                }
            });
        }
        catch(Exception exc)
        {}
    }

    private void runOnEdt()
    {
        try
        {
            // Waits for updateScreen; exceptions from the wait are ignored.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run()
                {
                    updateScreen();
                }
            }
            );
        }
        catch(Exception exc)
        {}
    }

    private void updateScreen()
    {
        // Maps the connection state to a login panel state, but only while the console runs.
        if(getState() != STATE_RUNNING)
        {
            return;
        }
        // Connection state 1 shows panel state 1. State 2 with a ready connection shows 3 before a
        // join and 8 after it. State 4 leaves the game, and other states change nothing.
        int state = connection.getState();
        boolean connected = connection.isReady();
        if(state == 1)
        {
            getLoginPanel().setPanelState(1);
        }
        else if(state == 2 && connected && !joined)
        {
            getLoginPanel().setPanelState(3);
        }
        else if(state == 2 && connected && joined)
        {
            getLoginPanel().setPanelState(8);
        }
        else if(state == 4)
        {
            leaveGame();
        }
    }

    private void showConnectionLost()
    {
        if(connectionDialog != null)
        {
            return;
        }
        Frame parent = getFrame();
        parent.setExtendedState(Frame.NORMAL);
        parent.requestFocus();
        // The dialog is modal, so setVisible blocks this event until hideConnectionLost closes it;
        // the lines after it run only then.
        connectionDialog = new JDialog(parent, "OD - Verbindung abgebrochen", true);
        BufferedImage icon = getResources().loadImage("iConLost");
        ImageIcon i = new ImageIcon(icon);
        JLabel label = new JLabel("<html>" +
            "<span style='font-family:Tahoma; font-size:11px; font-weight:bold'>Die Verbindung " +
            "zum Server wurde getrennt!<br> Es wird versucht die Verbindung wieder aufzubauen." +
                "</span><p><div style='margin-top:13px; font-family:Tahoma; font-size:9px'>Einen Moment " +
                "Geduld bitte ...</span></html>", i, JLabel.LEFT);
        // The user cannot close it. Only hideConnectionLost, called from loginConfirmed, leaveGame
        // and logout, removes it.
        connectionDialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        connectionDialog.getContentPane().setBackground(Color.white);
        connectionDialog.getContentPane().add(label);
        connectionDialog.pack();
        connectionDialog.setLocationRelativeTo(null);
        connectionDialog.setVisible(true);
        parent.setExtendedState(Frame.NORMAL);
        parent.requestFocus();
    }

    private void hideConnectionLost()
    {
        if(connectionDialog != null)
        {
            connectionDialog.setVisible(false);
            connectionDialog.dispose();
            connectionDialog = null;
        }
    }

    private Frame getFrame()
    {
        // The table list's window is preferred, then the host itself in standalone mode; otherwise
        // the parents are walked up to the first Frame.
        if(getGameList() != null && getGameList().getWindow() != null)
        {
            return getGameList().getWindow();
        }
        if(standalone)
        {
            return (Frame) applet;
        }
        Component parent = getParentContainer();
        while(!(parent instanceof Frame)) {parent = parent.getParent();}
        return (Frame) parent;
    }

    /**
     * Does nothing after logout, when currentPanel is null.
     */
    private void layoutPanel()
    {
        if(currentPanel == null)
        {
            return;
        }
        // The lobby fills the whole pane, starting at (0, 0).
        if(currentPanel == lobbyPanel)
        {
            lobbyPanel.setSize(getContentPane().getSize());
            lobbyPanel.setLocation(0, 0);
        }
        if(currentPanel == loginPanel)
        {
            // Centers the login panel; for example, an 800x600 pane and the 600x500 panel give
            // (100, 50).
            loginPanel.setLocation((getContentPane().getSize().width - loginPanel.getWidth()) / 2,
                (getContentPane().getSize().height - loginPanel.getHeight()) / 2);
        }
   }

    @Override
    public void componentHidden(ComponentEvent e) {}

    @Override
    public void componentMoved(ComponentEvent e) {}

    @Override
    public void componentResized(ComponentEvent e)
    {
        // Keeps the current panel in place after every resize of the host.
        layoutPanel();
    }

    @Override
    public void componentShown(ComponentEvent e) {}

    public String getStatusText()
    {
        return statusText;
    }

    public void showLigaCongrats()
    {
        // Shows the congratulation in the two-button liga dialog, whose second button opens the
        // order page.
        showLigaDialog(null,
            "<html><table width=550 cellpadding=10 cellspacing=10>" //$NON-NLS-1$
                + "<tr><td><div style='font-size:22px; color:black; " //$NON-NLS-1$
                + "font-family:Arial; background-color:yellow'><b>Herzlichen Glückwunsch!</b></div>" //$NON-NLS-1$
                + "<p></p><div style='font-size:11px; color:black; " //$NON-NLS-1$
                + "font-family:Arial; text-align:justify;'>" //$NON-NLS-1$
                + "Du hast alle Übungserfolge für Standardspieler gemeistert. " //$NON-NLS-1$
                + "Du hast nun die Möglichkeit die Liga auch als Standardspieler " //$NON-NLS-1$
                + "auszuprobieren. Als Standardspieler kannst Du nur in der Qualifikation spielen, " //$NON-NLS-1$
                + "ein Aufstieg in die Zweite Liga ist jedoch möglich. Möchtest Du von " //$NON-NLS-1$
                + "dort weiterspielen, werte Deinen Account zu einem Ligaspieler-Account auf.<p></p>" //$NON-NLS-1$
                + "Weiterhin viel Spaß und Gut Blatt wünscht das " //$NON-NLS-1$
                + "Kartentisch Team!" //$NON-NLS-1$
                + "</div></td></tr></table></html>", //$NON-NLS-1$
            "OD - Glückwunsch! Herausforderung bestanden."); //$NON-NLS-1$

    }

    public void openUrl(String url)
    {
        try
        {
            // Opens in a new browser window; a malformed URL is ignored.
            getInstance().showDocument(new URL(url), "_blank");
        }
        catch(MalformedURLException e) {}
    }
    
    /**
     * Sends a poll answer as a CS message named Umfrage.
     */
    public void sendPoll(String answer) {
        Message msg = new Message();
        msg.setType("CS");
        msg.append("Umfrage");
        msg.append(answer);
        sendMessage(msg);
    }

    /**
     * Carries one message to the event dispatch thread; messageReceived waits for its run to
     * finish.
     */
    class MessageTask implements Runnable
    {
        DokoConsole owner;
        Message message;

        @Override
        public void run()
        {
            owner.handleMessage(message);
        }
    }

    /**
     * Runs initUi on the event dispatch thread for init.
     */
    class InitTask implements Runnable
    {
        DokoConsole owner;

        @Override
        public void run()
        {
            owner.initUi();
        }
    }
    
    /**
     * Empty by default; init replaces it from the "sid" parameter.
     */
    private String sessionId = "";
    
    /** number of reported errors */
    private static int errorCount = 0;

    /**
     * Logs out, closes the connection and brings back a fresh login panel, as the server-ordered
     * logoff does. The console stops listening first: the server's answer to the logout (GS 3)
     * would otherwise start a new session while this one is being torn down.
     */
    public void shutdown()
    {
        if(connection != null)
        {
            connection.removeListener(this);
        }
        // resetSession logs out and tears everything down before the new init starts.
        resetSession();
        // init must not run on the event dispatch thread.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                init();
            }
        }).start();
    }

    /** A line on the console's state for error reports. */
    public String getDebugInfo()
    {
        // For example, "state 1, panel 8, joined true, idle -1" for a joined console with no
        // message in progress; panel reads -1 after logout.
        return "state " + state + ", panel " + (loginPanel == null ? -1 : loginPanel.getPanelState())
            + ", joined " + joined + ", idle " + getIdleTime();
    }

    // Members the table window calls
    /** The card faces' size at the table: 0 the small 71x96 ones, else the 100x154 ones ResourceLoader draws. */
    public int cardSizeMode = 1;

    /** The table window draws its background, seat markers and cards in the active layout. */
    public int getLayoutMode()
    {
        return MODE_ACTIVE;
    }

    /** The dodge ranking (root j) while a dodge table is open, else null. */
    public DodgeTable getDodgeTable()
    {
        // Looks up the event under key "j" only while a session exists, and returns it only when
        // the table list's room is a DodgeRoom and the event is a DodgeTable.
        Object ranking = getSession() == null ? null : getSession().getEventHandler().getEvent("j");
        return gameList != null && gameList.getRoom() instanceof DodgeRoom
            && ranking instanceof DodgeTable ? (DodgeTable) ranking : null;
    }

}
