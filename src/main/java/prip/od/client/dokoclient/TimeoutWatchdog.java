/*
 * A background watchdog that checks the client's idle time once a second and, on the first check
 * past the limit, reports a timeout and stops. The report opens an ErrorReportDialog with the last
 * connection message, shifted by encodeShift, plus debug info, and also sends a client-error
 * message with the same line unshifted. encodeShift and decodeShift are inverse character shifts.
 */
package prip.od.client.dokoclient;

import prip.common.msg.Message;

public class TimeoutWatchdog implements Runnable
{
	private DokoConsole client = null;

	public TimeoutWatchdog(DokoConsole client)
	{
		this.client = client;
	}

	@Override
	public void run()
	{
		boolean quit = false;

		while (!quit)
		{
			try
			{
				// Interrupts are swallowed, so the loop ends only when reportTimeout returns true,
				// that is after one report.
				Thread.sleep(1000);
			}
			catch (InterruptedException ie) {}

			quit = reportTimeout();
		}
	}

	private boolean reportTimeout()
	{
		// Uses 15000 in whatever unit getIdleTime returns; exactly 15000 still counts as no
		// timeout.
		if (client.getIdleTime() <= 15000)
		{
			return (false);
		}

		String smstate = encodeShift(this.client.getConnectionHelper().getLastMessage().toLine());

		ErrorReportDialog ed = new ErrorReportDialog();

		// show dialog
		ed.setMessage("" + "Es ist ein interner Fehler aufgetreten." + "\n"
				+ "Bitte hilf uns diesen Fehler in Zukunft zu beheben," + "\n"
				+ "indem Du folgende Meldung kopierst und an" + "\n" + "support@cardgame.example senden:"
				+ "\n\n" + "Java Cient Version : "
				+ System.getProperty("java.version") + "\n" + "Fehlercode : 1" + "\n"
				+ "Meldung : " + smstate + "\n" + "S1 : " + this.client.getDebugInfo() + "\n\n");

		ed.setVisible(true);

		Message m = new Message("CS", "ClientError");

		String content = "";

		if (this.client.getPlayerName() == null || this.client.getPlayerName().length() == 0)
		{
			content = "[" + "-" + "/" + "1.45a" + "/" + System.getProperty("java.version")
					+ "/TimeOut]";
		}
		else
		{
			content = "[" + this.client.getPlayerName() + "/" + "1.45a" + "/"
					+ System.getProperty("java.version") + "/TimeOut]";
		}

		m.addString(content + " CurrentSM : " + this.client.getConnectionHelper().getLastMessage().toLine());

		this.client.sendMessage(m);

		return (true);
	}

	/**
	 * Adds 5 to each char code, e.g. 'A' (65) becomes 'F' (70); the cast to char wraps, so 65535
	 * becomes 4, and decodeShift maps it back because subtracting 5 wraps the same way. Null gives
	 * an empty string.
	 */
	public static String encodeShift(String in)
	{
		if (in == null) return ("");

		String processed = "";

		for (int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);

			int code = c;
			code += 5;

			processed = processed + ((char) code);
		}

		return (processed);
	}

	public static String decodeShift(String in)
	{
		if (in == null) return ("");

		String processed = "";

		for (int i = 0; i < in.length(); i++)
		{
			char c = in.charAt(i);

			int code = c;
			code -= 5;

			processed = processed + ((char) code);
		}

		return (processed);
	}
}
