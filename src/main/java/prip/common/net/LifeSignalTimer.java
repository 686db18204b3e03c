package prip.common.net;

import java.util.Date;

import prip.common.msg.Message;

class LifeSignalTimer implements Runnable {   
	
	
	static final int TIMEOUT         = 20;		// Zeit in Sekunden, wann ein Lebenszeichen gesendet wird
	private TcpClient client;
	   
	   

	/* Initialisiert den LifeSignalTimer mit dem TCPClient, für den das Lebenszeichen
	 * versendet werden soll
	 */
	LifeSignalTimer(TcpClient parClient) {
	    client	= parClient;
	    
	    // Daemon thread: it never keeps the JVM alive and needs no stop call.
	    Thread lstThread	= new Thread(this);
	    lstThread.setDaemon(true);
	    lstThread.setName("TCPLifeSignalTimer");
	    lstThread.start();
	}
	
	
	/* Überwacht die Inaktivität des TCPClient */
	@Override
	public void run() {
	    try {
	        monitor();
	    } catch (Exception e) {}
	}
	
	
	/** Überprüft jede Sekunde den Zeitpunkt der letzten Aktivität (client.getLastActivity()).
	 Zudem wird überprüft, ob der TCPClient bereits beendet wurde.
	 Bei Inaktivität wird eine Lebenszeichen-Message
	 (client.sendMessage()) gesendet. */
	private void monitor() {
	    while (true) {
	        try {
	            Thread.sleep(1000);
	        } 
	        catch (InterruptedException e) {}    
	            
	        // This is the only exit; while the client is stopped, connecting or connected, the
	        // loop keeps running.
	        if (client == null || 
	            client.getState() == TcpClient.STATE_CLOSING ||
	            client.getState() == TcpClient.STATE_CLOSED) {
	            return;
	        }
	    
	        Date lastActivity	= client.getLastActivity();
	        Date currentTime	= new Date();
	        
	        // send life signal if inactive
	        if (lastActivity == null || currentTime.getTime() - lastActivity.getTime() > TIMEOUT * 1000) {
               Message msg	= new Message("GS");
               msg.addInt(2);
               client.sendMessage(msg);
	        }
	    }
	}
}
