package prip.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

import prip.common.msg.Message;

/** TCPClient manages the outgoing TCP socket communication to the server */
public class TcpClient implements Runnable {

	public static final int TIMEOUT				= 25;		// Socket-Timeout in Sekunden
	
	public static final int STATE_STOPPED		= 0; 		// initialer Zustand, TCPClient wurde neu erzeugt
	public static final int STATE_CONNECTING	= 1; 		// es wird versucht, zum Server eine Verbindung herzustellen	
	public static final int STATE_CONNECTED		= 2; 		// Verbindung zum Server wurde hergestellt
	public static final int STATE_CLOSING		= 3; 		// TCPClient wird gerade beendet
	public static final int STATE_CLOSED		= 4; 		// TCPClient ist nun beendet


	private volatile int state					= STATE_STOPPED;
	private Thread thread						= null;
	private String host							= null;
	private int port;
	private volatile boolean running			= true;

	protected Socket socket						= null;
	protected BufferedReader reader				= null;
	protected PrintWriter writer				= null;
	private int receivedCount					= 0;
	private boolean ready						= false;		// Status - Anmeldung am Server abgeschlossen (Login OK), ready
	private String loginName					= null;				

	private Vector listeners					= new Vector();
	private Message lastMessage					= null;
	private Date lastActivity					= null;


/** Activates the TCPClient. It will also create a new LifeSignalTimer (not saved)
	@param   par_host		hostname of the server
	@param   par_port		portnumber of the server
	@return  -1, if the TCPClient was already activated, otherwise 1
 */
public int connect(String par_host, int par_port) { // stellt die Verbindung zum Server her
	// Only a fresh client can connect; state never returns to STOPPED, so a stopped client cannot
	// be reused.
	if (state != STATE_STOPPED) return -1;

	host		= par_host;
	port		= par_port;
	running	= true;						
	
	thread				= new Thread(this);
	thread.setName("TCPClient");
	thread.start();
	
	// Lifesignal-Timer erstellen
	new LifeSignalTimer(this);

	return 1;
}



/** Stops the TCPClient and closes a running socket connection */
public void stop() {
	// Clearing running first makes the read loop, woken by the socket close, exit instead of
	// reconnecting.
	running						= false;
	try {
		if (socket!=null) socket.close();
	} catch (Exception e) {}
}



/** Sends a single line to the output writer
	@param par_line line, which is about to be sent
	@return false, if not connected or sending failed
 */
public boolean sendLine(String par_line) { // senden an server, via writer stream
	if (state != STATE_CONNECTED) return false;
	try	{
		writer.println(par_line);
		// PrintWriter never throws on write errors and has no autoflush here; checkError flushes
		// the line and reports failure.
		if (writer.checkError()) return false;
	} catch (Exception e) { return false; }			

	// Only successful sends count as activity; received lines do not delay the life signal.
	lastActivity	= new Date();								// last activity timestamp
	
	return true;
}



/** Sends a Message by getting the string, which comes from the Message class
  * @param par_message message which is about to be sent
  * @return false, if not connected or sending failed
  */
public boolean sendMessage(Message par_message) {
	return sendLine(par_message.toLine());
}




/** Adds a listener */
public void addListener(TcpClientListener par_listener) {
	listeners.add(par_listener);
}




/** Removes a listener from the listener list */
public boolean removeListener(TcpClientListener par_listener) {
	return listeners.remove(par_listener);
}



/** Gets the actual state of the TCPClient */
public int getState() {
	return state;
}

/** Prueft, ob TCPClient ready ist */
public boolean isReady() {
	return ready;
}


/** Returns reader stream */
public BufferedReader getReader() { 
	return reader; 
}




/** Returns the last received message */
public Message getLastMessage() 	{ 
	return lastMessage; 
}




/** Returns the time of the last sent line */
public Date getLastActivity() 		{ 
	return lastActivity; 
}







/** Main method to keep the TCPClient alive and provide reconnecting in case of a connection loss. */
@Override
public void run() {
	setState(STATE_CONNECTING);		//veraendert state auf STATE_CONNECTING
	
	while (state == STATE_CONNECTING  && running) {
		// verbindung zum server aufbauen
		if (openSocket() != 1) {
			// Connection attempts repeat once per second until one succeeds or stop is called.
			sleep(1000);
			continue;
		}
		setState(STATE_CONNECTED);
		// The state must be CONNECTED before the login, since sendLine refuses to send otherwise.
		sendLogin();
		
        readLoop();
        
		// raeume auf... The old socket is closed with its reader and writer, without lingering, so
		// that unsent data on a dead line does not hold up the reconnect.
		ready = false;
		try { socket.setSoLinger(false, 0); socket.close(); } catch (Exception e) { }
		
		// reconnect...
		if (running) {
			// Going back to CONNECTING keeps the loop running; loginName and receivedCount
			// survive, so the next login is a re-login.
			setState(STATE_CONNECTING);
		}
	}
	
	// beendet
	setState(STATE_CLOSING);
	closeStreams();
	
	setState(STATE_CLOSED);
	// After this, addListener and removeListener throw NullPointerException.
	listeners			= null;
}





/* Closes streams like reader, writer and socket */
private void closeStreams() { // schliesst streams + steuer signale
	thread				= null;
	// Each close is guarded separately, so a null or failing stream does not skip the rest.
	try { reader.close();	} catch (Exception e) { }
	reader				= null;
	try { writer.close();	} catch (Exception e) { }
	writer				= null;
	try { socket.close();	} catch (Exception e) { }
	socket				= null;

	ready				= false;
	loginName			= null;
}



/** Sends a login message to the server, if the TCPClient is connected and not yet ready */
private void sendLogin() {
	if (state != STATE_CONNECTED) return;
	if (ready) return;
	
	// loginName is set only by a GS 0 answer from the server.
	if (loginName == null) {
		Message message = new Message("GS");
		message.addInt(0);
		sendMessage(message);
	}
	else {
		// erneuter Login mit bekanntem Namen und Anzahl empfangener Messages
		Message message = new Message("GS");
		message.addInt(1);
		message.addString(loginName);
		message.addInt(receivedCount);
		sendMessage(message);
	}	
}




/** Opens a new Socket based on the reference host- and portnumber, as well as timeout and readers/writers*/
private int openSocket() {
	try {
		socket = new Socket(host, port);
		reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF8"));
		writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF8"), false);
		// Reads time out after 25 seconds without incoming data; the read loop then returns and
		// the client reconnects.
		socket.setSoTimeout(TIMEOUT * 1000);
		// close may block up to 300 seconds while unsent data is delivered.
		socket.setSoLinger(true, 300);
	} catch (IOException ioe) {
		return -1;
	}
	return 1;
}



/** Lets the current thread sleep for a given amount of milliseconds
	@param ms time in milliseconds 	*/
private void sleep(int ms) {
	try { Thread.sleep(ms); } catch (InterruptedException e) {}
}








/** The main loop which reads the lines sent to the reader stream
	@return -1  = Connection to the socket has been lost
	*/
private int readLoop() {
	try {
		while (state == STATE_CONNECTED) {
			String line = reader.readLine();
			// Checked before the line is used, so a line arriving after stop is dropped.
			if (running == false) return -3;
			if (line == null) return -1;
			Message message = new Message();
	
	        // An unparsable line ends the connection and triggers a reconnect.
	        if (!message.parse(line)) return -2;
	
	        lastMessage = message;									//Verweis auf message speichern
	        
	        // systemmeldungen bearbeiten
	        if (message.getCommand().equalsIgnoreCase("GS")) {
	            handleGsMessage(message);

	        }
	        // datenmeldungen weiterreichen
	        else {
	        	// Only non-GS messages are counted; the count goes with the next re-login.
	        	receivedCount++;
	            notifyMessage(message);									//ListenerMethode aufrufen
	        }
		}		
	}


    catch (IOException e) {
    	if (e.getMessage().equalsIgnoreCase("connection reset"))			return -3; 
    	else if (e.getMessage().equalsIgnoreCase("socket closed") ||   
    			 e.getMessage().equalsIgnoreCase("socket was closed"))		return -5;	//hier kommt er hin bei kills
    	else																return -4; //auch da socket timeout
    }

    return 1;
}










/** Handles a system message (GS) by its first value:
  * <br>	0 - Server-Antwort auf gesendeten Login: Login-Namen merken, ready
  * <br>	1 - Server-Anweisung, den Logout durchzufuehren
  * <br>	2 - Login OK: ready
  * <br>	3 - Bestaetigung des Logout
*/
private void handleGsMessage(Message message) {

	if (message.getInt(0) == 0) {
	    loginName  	= message.getString(1);
	    ready		= true;
	    
        notifyLoggedIn();
    }

	else if (message.getInt(0) == 1) {		// empfange Server Anweisung, den Logout durchzufuehren
		stop();
	}


	else if (message.getInt(0) == 2) {
	    ready = true;
	    notifyLoginConfirmed();
    }


    else if (message.getInt(0) == 3) {	    
	    stop();
	}
}








/** Sets the state and notifies the listeners, if it has changed */
private void setState(int par_state) {
	// Unchanged states are not reported, so listeners see each transition once.
	if ( state == par_state ) return;
	int oldState = state;
	state = par_state;
	notifyStateChanged(oldState, state);
}


/** Passes the old and the new state to all listeners, starting with the last one */
private void notifyStateChanged(int par_oldState, int par_newState) {
	// Iterating backwards lets a listener remove itself during the callback without another one
	// being skipped.
	for (int i = listeners.size() - 1; i >= 0; i--) {
		((TcpClientListener) listeners.elementAt(i)).stateChanged(this, par_oldState, par_newState);
	}
}


/** Informs all listeners about the received login answer */
private void notifyLoggedIn() {
	for (int i = listeners.size() - 1; i >= 0; i--) {
		((TcpClientListener) listeners.elementAt(i)).loggedIn(this);
	}
}


/** Informs all listeners about the received login confirmation */
private void notifyLoginConfirmed() {
	for (int i = listeners.size() - 1; i >= 0; i--) {
		((TcpClientListener) listeners.elementAt(i)).loginConfirmed(this);
	}
}




/** Passes the received message to all listeners */
private void notifyMessage(Message message) {
	for (int i = listeners.size() - 1; i >= 0; i--) {
	    ((TcpClientListener) listeners.elementAt(i)).messageReceived(this, message);
	}
}

}
