/*
 * Checks, on a background thread, whether a remote text file lists a build newer than the built-in
 * version string and, if the player agrees, launches an external updater and exits. start spawns a
 * daemon thread that runs run, which reads the list through readUpdateList and logs through
 * writeLog. Every path that does not end the process clears the shared started flag, so a later
 * start can try again.
 */
package prip.od.client.dokoclient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.JOptionPane;

class UpdateChecker implements Runnable
{
	/**
	 * Static, so the guard spans all instances and allows one check thread at a time.
	 */
	private static boolean started	= false;

	private Thread thread			= null;
	private String newVersion		= null;

	boolean start()
	{
		if (started) return (false);

		started = true;
		thread = new Thread(this);
		thread.setName("OD-Update Check");
		thread.setPriority(Thread.MIN_PRIORITY);
		// Daemon, so the check thread alone does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();

		return (true);
	}

	private void writeLog(String msg)
	{
		FileWriter fw = null;

		try
		{
			Date now = new Date();

			File logFile = new File("data\\updaterlog.txt");

			// A newly created log file first gets a header line with the build and OS properties;
			// the same writer then appends the message line.
			if (!logFile.exists())
			{
				logFile.createNewFile();
				fw = new FileWriter(logFile, true);

				fw.write(now.toLocaleString() + " : ");
				fw.write("Cardgame.example Windows Installation " + "(v1.45a) unter ");
				fw.write(System.getProperty("os.name") + "(" + System.getProperty("os.version") + "," + System.getProperty("os.arch") + ")");
				fw.write(System.getProperty("line.separator"));
			}

			if (fw == null)
				fw = new FileWriter(logFile, true);

			fw.write(now.toLocaleString() + " : ");
			fw.write(msg);
			fw.write(System.getProperty("line.separator"));
			fw.flush();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException ioEx)
				{
				}
			}
		}
	}

	@Override
	public void run()
	{
		boolean available = false;
		Vector files = readUpdateList();

		if (files == null)
		{
			writeLog("Fehler beim Auslesen der Aktualisierungsdatei");
		}

		// Both null (read failed) and an empty list end the check; only null leaves a log line.
		available = files != null && files.size() != 0;

		if (!available)
		{
			thread = null;
			started = false;

			return;
		}

		writeLog("Update entdeckt von 1.45a auf " + newVersion);

		if (JOptionPane.showConfirmDialog(DokoConsole.getInstance().getCanvas(), new StringBuilder().append("Es ist eine neue Version (").append(newVersion).append(") des Spiels vorhanden. Jetzt aktualisieren?").toString()) != JOptionPane.YES_OPTION)
		{
			thread = null;
			started = false;

			return;
		}

		writeLog(new StringBuilder().append("Starte Aktualisierung auf ").append(newVersion).append(". ").append(String.valueOf(files.size()))
		        .append(" Dateien zu aktualisieren.").toString());

		// The command is the updater name followed by each listed file in order; e.g. files
		// [a.jar, b.jar] gives odupd a.jar b.jar.
		String[] call = new String[files.size() + 1];
		call[0] = "odupd";

		for (int i = 0; i < files.size(); i++)
			call[i + 1] = (String) files.elementAt(i);

		try
		{
			Runtime.getRuntime().exec(call);
		}
		catch (IOException ioEx)
		{
			writeLog(new StringBuilder().append("Fehler beim Starten des Updaters (").append(ioEx.getMessage()).append(")").toString());
			// no updater: the client goes on as it is
			thread = null;
			started = false;

			return;
		}

		// Reached only when the updater process started; the client shuts down and the JVM exits.
		DokoConsole.getInstance().shutdown();

		System.exit(0);
	}

	/**
	 * Returns the file names listed for the newer version, an empty list if no listed version is
	 * newer, or null on any read or network failure.
	 */
	private Vector readUpdateList()
	{
		InputStream is = null;
		Scanner scanner = null;

		try
		{
			// READ VERSION.TXT LIST and add updated files

			Vector files = new Vector();

			// The address of the version file: the setting od.updateUrl.
			is = new URL(System.getProperty("od.updateUrl", "http://www.cardgame.example/downloads/version.txt")).openStream();
			scanner = new Scanner(is);

			Vector lines = new Vector();

			while (scanner.hasNextLine())
				lines.add(scanner.nextLine());

			for (int i = 0; i < lines.size(); i++)
			{
				String line = (String) lines.elementAt(i);

				if (line.length() == 0)
					continue;

				// Lines starting with a space are skipped like empty ones; lines starting with '!'
				// name a version, and all other lines are file names.
				if (line.startsWith(" "))
					continue;
				else if (line.startsWith("!"))
				{
					String newest = line.substring(1);

					// This is a case-insensitive string comparison, not a numeric one: "1.5"
					// counts as newer because '5' > '4'. The first newer marker sets newVersion,
					// and the first marker that is not newer ends the list; e.g. "!1.5", "x.jar",
					// "!1.45a", "y.jar" yields [x.jar].
					if (newest.compareToIgnoreCase("1.45a") > 0)
					{
						if (newVersion == null) newVersion = newest;
					}
					else
						return (files);
				}
				else
					files.add(line);
			}

			return (files);
		}
		catch (Exception ex)
		{
			// reading failed: reported as null below
		}
		finally
		{
			if (scanner != null) try
			{
				scanner.close();
			}
			catch (Exception justIgnore)
			{
			}
			if (is != null) try
			{
				is.close();
			}
			catch (Exception justIgnore)
			{
			}
		}

		// Reached only after an exception; run logs a null result as a read error.
		return (null);
	}
}
