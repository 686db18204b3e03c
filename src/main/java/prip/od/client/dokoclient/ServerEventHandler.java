/*
 * Turns server state changes from the event tree into Swing dialogs and outgoing messages. Typed
 * getters read the root events held under one-letter keys and cast them to their model types. The
 * handler attaches itself as listener to the account event ("a") when that event is created, and
 * refreshState hands it to that event's replayState. onEvent dispatches on the subcategory id and
 * a state code, and each case opens a dialog, calls into the DokoConsole singleton or sends a
 * Message. The violation notice and the room-entry question are built from account fields, and a
 * role lookup is cached in the one instance field.
 */
package prip.od.client.dokoclient;

import java.util.Date;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import prip.common.msg.Message;
import prip.common.net.event.ClientEventListener;
import prip.common.net.event.Event;
import prip.common.net.event.EventDispatcher;
import prip.common.net.event.EventHandlerBase;
import prip.od.client.dokoclient.table.TableFrame;
import prip.od.b.achievements.Achievement;
import prip.od.data.client.Currency;
import prip.od.b.achievements.GameContext;
import prip.od.common.core.TableInfo;
import prip.od.b.achievements.Player;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.data.client.PlayerRecord;
import prip.od.data.client.PlayerStore;
import prip.od.data.client.RecordStore;
import prip.od.shared.model.ServerInfo;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.doko.round.Cell;
import prip.od.doko.round.Table;

public class ServerEventHandler extends EventHandlerBase implements ClientEventListener
{
	/**
	 * Integer.MIN_VALUE means the role is not known yet; isTrustedAccount fills it once a player
	 * record is found and never resets it.
	 */
	private int cachedRole = Integer.MIN_VALUE;

	public ServerEventHandler(EventDispatcher o)
	{
		super(o);

		// Both are static fields, so these values apply to every Table and Cell in the process as
		// soon as one handler is built.
		Table.mode = 14;

		Cell.mode = 15;
	}

	public GameContext getAccount()
	{
		// Like the other getters, this casts whatever the base class holds under the key;
		// refreshState shows that the lookup can give null before that event exists.
		return((GameContext)super.getEvent("a"));
	}

	public TableManager getLobbyState()
	{
		return((TableManager)super.getEvent("b"));
	}

	public PlayerStore getPlayerStore()
	{
		return((PlayerStore)super.getEvent("d"));
	}

	public RecordStore getRecordStore()
	{
		return((RecordStore)super.getEvent("e"));
	}

	public Table getTableState()
	{
		return((Table)super.getEvent("f"));
	}

	public ServerInfo getServerLink()
	{
		return((ServerInfo)super.getEvent("g"));
	}

	public TableInfo getNamedTable(String sKey)
	{
		// Named lookup: sKey selects one entry under key "h" instead of the single root object.
		return((TableInfo)super.getNamedEvent("h", sKey));
	}

	public PlayerDirectory getLeague()
	{
		return((PlayerDirectory)super.getEvent("i"));
	}

	@Override
	protected void onEventCreated(String sKey)
	{
		Event o = super.getEvent(sKey);

		// Only the account event gets this handler as listener here; the other roots are read
		// through the getters when needed.
		if (sKey.compareTo("a")==0)
			o.addListener(this);
	}

	@Override
	protected void onNamedEventCreated(String sKey, String sNamedKey)
	{
	}

	public void refreshState()
	{
		Event o = super.getEvent("a");

		// Does nothing while the account event does not exist yet.
		if (o!=null)
			o.replayState(this);
	}

	@Override
	public void onEvent(Event eCategory, Event eSubCategory, int iState, String[] sData)
	{
		// Cases are tested in order on the subcategory id and the state code; a combination that
		// none of them matches is ignored.
		if (eSubCategory.getId() == 0 && iState == 0)
		{
			// Back to a fresh login panel; init must not run on the event dispatch thread.
			final DokoConsole console = DokoConsole.getInstance();
			console.resetSession();
			new Thread(console::init).start();
		}
		else if (eSubCategory.getId() == 0 && (iState == 1))
		{
			// The player store (key d) comes replicated with the other roots; the lobby opens.
			DokoConsole.getInstance().joinTable();
		}
		else if (eSubCategory.getId() == 0 && iState == 50)
		{
			// Private Room // Request Entry

			int iRoom = Integer.valueOf(sData[0]);
			// sData[0] was the room number (Integer.valueOf throws NumberFormatException if it is
			// not an integer); sData[1] is the knocking player's name, used in the prompt and, on
			// yes, in the entry command.
			String sPlayer = sData[1];

			// show dialog - allow or deny entry

			askRoomEntry(iRoom, sPlayer);
		}
		else if (eSubCategory.getId() == 0 && iState == 51)
		{
			// received allow to enter message
			// join the table

			int iRoomAllowed = Integer.valueOf(sData[0]);

			// with a room open, the grant is shown there
			if (DokoConsole.getInstance().getGameList() != null && DokoConsole.getInstance().getGameList().getRoom() != null)
			{
				TableFrame p = DokoConsole.getInstance().getGameList().getRoom();

				JOptionPane.showMessageDialog(p, new StringBuilder().append("<html>Dir wurde Zutritt zu Raum ").append(String.valueOf(iRoomAllowed)).append(" gewährt.</html>").toString());

				p.toFront();
				p.requestFocus();

				// Returning here skips the JoinTable message, so a client that already has a room
				// open stays there and only sees the notice.
				return;
			}

			// With no room open, the client asks the server to join, passing the granted room
			// number as the only int.
			Message msg = new Message("DK", "JoinTable");
			msg.addInt(iRoomAllowed);

			DokoConsole.getInstance().sendMessage(msg);
		}
		else if (eSubCategory.getId() == 8 && iState == 2)
		{
			// sData[0] is the new bracket; 40 and 200 each pick their own tab label, any other
			// value keeps the default, and the bracket itself goes through Currency.format as the
			// stake per point.
			int bracket = Integer.parseInt(sData[0]);
			String sTab = "OD$18";

			if (bracket == 40)
				sTab = "OD$120";
			else if (bracket == 200)
				sTab = "OD$600";

			// received credit update message
			// show congratulations message that he has surpassed the credit level
			DokoConsole.getInstance().showMessage(null, "Glückwunsch!<p></p>Dein Spielgeld-Kontostand beträgt nun mehr als <b>" + sTab + "</b>. Damit hast Du Dich für die Teilnahme an '" + "Ab " +  sTab + "-Tischen" + "' qualifiziert.<p></p> An diesen Tischen wird um " + Currency.format(bracket) + " pro Punkt gespielt."
					, JOptionPane.INFORMATION_MESSAGE);
		}
		else if (eSubCategory.getId() == 8
				&& iState == 3)
		{
			// Once the player ticks the box below, this setting is true and later events in this
			// state return here without a dialog.
			if (getAccount().getSettings().isLeaguePassNoticeHidden())
			{
				// already told .. ignore
				return;
			}

			// Show message to inform the user that he has got the league pass

			JCheckBox doNotShowAgain = new JCheckBox("Diesen Hinweis nicht mehr zeigen");

			String leagueMessage = "<html><table width=250><tr><td><div style='text-align:justify'>"
				+ "Du hast die ersten " + Achievement.tierFor(Integer.MAX_VALUE) + " Übungserfolge an Offenen Tischen abgeschlossen und dadurch den <b>Liga-Pass</b> erspielt!<p></p>"
				+ " Mit dem Liga-Pass kannst Du an der <b>Liga-Qualifikation</b> teilnehmen.<p></p>Wichtig : Ein Aufstieg von der Qualifikation in die Zweite Liga ist möglich. Um dort weiterzuspielen ist jedoch ein Ligaspieler-Account erforderlich."
				+ "<p></p>Gut Blatt und viel Erfolg!</div></td></tr></table></html>";

			// Show message
			JOptionPane.showMessageDialog(null, new Object[] { leagueMessage,
					doNotShowAgain }, "Liga-Pass erspielt", JOptionPane.INFORMATION_MESSAGE);

			// Check if option has been ticked
			if (doNotShowAgain.isSelected())
			{
				// Save the state

				DokoConsole.getSession().getEventHandler().getAccount().getSettings().setLeaguePassNoticeHidden(true);
			}
		}
		else if (eSubCategory.getId() == 0 && iState == 2)
		{
			// Shown with no owner frame; the boolean result is not used on this path.
			showViolationDialog(null);
		}
		else if (eSubCategory.getId() == 0 && iState == 3)
		{
			// getChatLockUntil is passed to Date, so it is epoch milliseconds; zero or less means
			// no lock and nothing is shown.
			if (getAccount().getChatLockUntil() > 0)
			{
				DokoConsole.getInstance().showMessage(null, "<html>Die Chatfunktion für diesen Account ist aufgrund von wiederholtem Missbrauch der Chatfunktion noch gesperrt bis :<br><b>" +
						new Date(getAccount().getChatLockUntil()).toLocaleString() +
				"</b></html>", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		else if (eSubCategory.getId() == 3)
		{
			// Every state of subcategory 3 is forwarded as a "ZKC" message: the state code first,
			// then each data string in order, so an empty sData sends only the code.
			Message msg = new Message("ZKC");
			msg.addInt(iState);

			for (int i = 0; i < sData.length; i++)
				msg.addString(sData[i]);

			DokoConsole.getInstance().sendMessage(msg);
		}
	}

	/**
	 * Shows the violation notice for the account and returns true only when the client was shut
	 * down because the player did not accept; false means nothing was shown, the notice was held
	 * back, or it was accepted.
	 */
	public boolean showViolationDialog(JFrame owner)
	{
		if (getAccount().getSanctionLevel() == 0)
		{
			return (false);
		}

		String sAcc = getAccount().getAccountName();

		// skip the notice while the account has at most 5 games on record

		if (getRecordStore() != null && getTableState() != null)
		{
			// The notice is held back only when both stores exist, the player is found with 5
			// games or fewer, and the table is past its first round; e.g. 3 games with round count
			// 2 returns false, while 3 games with round count 1 shows it.
			Player player = getRecordStore().getPlayer(sAcc);

			if (player != null && player.getGamesPlayed() <= 5 && (getTableState().getRoundCount() > 1))
			{
				return (false);
			}
		}

		String message = "<html>"
				+ "<table width=350><tr><td style='text-align:justify'>" + "Hallo " + sAcc + "," + "<p></p>"
				+ "wir haben einen ";

		// Level 1 is the first offence; any higher level adds the "repeated" wording.
		if (getAccount().getSanctionLevel() > 1)
			message += "wiederholten ";

		message += "Verstoss gegen die Verhaltensordnung durch Deinen Account festgestellt."
				+ "<p></p><b>Art :</b> ";

		// Type 1 gets the chat wording; every other type value gets the game wording.
		if ((getAccount().getViolationType()) == 1)
			message += "Missbrauch der Chatfunktion<br>";
		else
			message += "Missbrauch der Spielfunktion<br>";

		message += "<b>Verstoss :</b> ";

		// Reasons 1 to 7 each add one line; any other value adds nothing.
		if ((getAccount().getViolationReason()) == 1)
			message += "Beleidigung/Belästigung<br>";
		else if ((getAccount().getViolationReason()) == 5)
			message += "Anprangern von Mitspielern<br>";
		else if ((getAccount().getViolationReason()) == 3)
			message += "Fluten mit unsinnigen Zeichen<br>";
		else if ((getAccount().getViolationReason()) == 2)
			message += "Werbung<br>";
		else if ((getAccount().getViolationReason()) == 4)
			message += "Unsportlichkeit<br>";
		else if ((getAccount().getViolationReason()) == 6)
			message += "Fälschliches Ausgeben als Moderator / Administrator<br>";
		else if ((getAccount().getViolationReason()) == 7)
			message += "Sexismus / Rassismus<br>";

		// Sanction lines exist only for types 1 and 2 with levels 1 to 6; any other combination
		// leaves the line out.
		if ((getAccount().getViolationType()) == 1)
		{
			if ((getAccount().getSanctionLevel()) == 1)
				message += "<b>Sanktion :</b> Verwarnung";
			else if ((getAccount().getSanctionLevel()) == 2)
				message += "<b>Sanktion :</b> 30 Minuten Chatsperre";
			else if ((getAccount().getSanctionLevel()) == 3)
				message += "<b>Sanktion :</b> 3 Stunden Chatsperre";
			else if ((getAccount().getSanctionLevel()) == 4)
				message += "<b>Sanktion :</b> 24 Stunden Chatsperre";
			else if ((getAccount().getSanctionLevel()) == 5)
				message += "<b>Sanktion :</b> 5 Tage Chatsperre";
			else if ((getAccount().getSanctionLevel()) == 6)
				message += "<b>Sanktion :</b> dauerhafte Chatsperre";
		}
		else if ((getAccount().getViolationType()) == 2)
		{
			if ((getAccount().getSanctionLevel()) == 1)
				message += "<b>Sanktion :</b> Verwarnung";
			else if ((getAccount().getSanctionLevel()) == 2)
				message += "<b>Sanktion :</b> 30 Minuten Spielsperre";
			else if ((getAccount().getSanctionLevel()) == 3)
				message += "<b>Sanktion :</b> 3 Stunden Spielsperre";
			else if ((getAccount().getSanctionLevel()) == 4)
				message += "<b>Sanktion :</b> 24 Stunden Spielsperre";
			else if ((getAccount().getSanctionLevel()) == 5)
				message += "<b>Sanktion :</b> 5 Tage Spielsperre";
			else if ((getAccount().getSanctionLevel()) == 6)
				message += "<b>Sanktion :</b> dauerhafte Spielsperre";
		}

		// A non-empty note is appended without escaping, so HTML in it is rendered.
		if ((getAccount().getViolationNote()).length() > 0)
		{
			message += "<p></p>";
			message += (getAccount().getViolationNote());
		}

		// Branches are checked in order: type 1 takes the chat texts for levels below 5, 5 and 6,
		// and everything else falls to the account texts by level; e.g. type 2 at level 6 reaches
		// the final exclusion text.
		if (getAccount().getViolationType() == 1 && getAccount().getSanctionLevel() < 5)
		{
			message += "<p></p>Bei weiteren Verstössen dieser Art sind wir gezwungen Deine Chatfunktion dauerhaft zu deaktivieren.";
		}
		else if (getAccount().getViolationType() == 1 && getAccount().getSanctionLevel() == 5)
		{
			message += "<p></p>Dies ist die <font color=red>letzte</font> Verwarnung. Bei einem nächsten Verstoss dieser Art wird die Chatfunktion dauerhaft deaktiviert.";
		}
		else if (getAccount().getViolationType() == 1 && getAccount().getSanctionLevel() == 6)
		{
			message += "<p></p>Aufgrund wiederholtem Missbrauch der Chatfunktion wird Deine Chatfunktion dauerhaft deaktiviert.";
		}
		else if (getAccount().getSanctionLevel() == 5)
		{
			message += "<p></p>Dies ist die <font color=red>letzte</font> Verwarnung. Bei einem nächsten Verstoss dieser Art wird Dein Account vom Spielbetrieb ausgeschlossen.";
		}
		else if (getAccount().getSanctionLevel() < 5)
		{
			message += "<p></p>Bei weiteren Verstössen dieser Art sind wir gezwungen Deinen Account dauerhaft vom Spielbetrieb auszuschliessen.";
		}
		else
		{
			message += "<p></p>Aufgrund wiederholtem Missbrauch der Spielfunktionen wird Dein Account vom Spielbetrieb ausgeschlossen.";
		}

		message += "<p></p>Bei Fragen wende Dich bitte jederzeit an<br>support@cardgame.example";

		message += "</td></tr></table></html>";

		Object[] options =
		{ "Verstanden und akzeptiert" };
		// The single button has index 0, which equals YES_OPTION; closing the window returns
		// CLOSED_OPTION instead and counts as refusal.
		int n = JOptionPane.showOptionDialog(owner, message, "Verstoss festgestellt", JOptionPane.YES_OPTION,
				JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

		if (n == JOptionPane.YES_OPTION)
		{
			// Acceptance is reported to the server with the string "1", and the session goes on.
			Message msg = new Message("CS", "verstossacc");
			msg.addString("1");

			DokoConsole.getInstance().sendMessage(msg);

			return (false);
		}
		else if (getAccount().getSanctionLevel() < 6)
		{
			// Shown only below level 6; at level 6 or above the client shuts down without this
			// note.
			JOptionPane.showMessageDialog(owner, "<html>Deine Zustimmung in Zukunft auf derartiges<br>Verhalten zu verzichten ist Vorraussetzung<br>um weiter am Spielbetrieb teilnehmen zu können.<p></p>Bitte logge Dich erneut ein. Danke für Dein Verständnis.</html>");
		}

		if (n != JOptionPane.YES_OPTION)
		{
			// Any result other than the button, including closing the window, ends the client.
			DokoConsole.getInstance().shutdown();
		}

		return (true);
	}

	/**
	 * Looks up the own account through the session's handler rather than this instance and caches
	 * the role. A missing record returns false without caching, so the next call looks again. True
	 * only for role 2, and a cached role is never refreshed.
	 */
	public boolean isTrustedAccount()
	{
		if (cachedRole == Integer.MIN_VALUE)
		{
			String sOwnAccount = DokoConsole.getSession().getEventHandler().getAccount().getAccountName();

			PlayerRecord rec = DokoConsole.getSession().getEventHandler().getPlayerStore().findRecord(sOwnAccount);

			if (rec == null)
				return (false);

			cachedRole = rec.getRole();
		}

		return (cachedRole == 2);
	}

	/**
	 * Asks the room owner whether the knocking player may enter; the answer goes back as a chat
	 * command rather than a dedicated message.
	 */
	private void askRoomEntry(int iRoom, String sPlayer)
	{
		JFrame frame = null;

		// The open room window becomes the owner when there is one; otherwise the dialog has no
		// parent.
		if (DokoConsole.getInstance().getGameList() != null && DokoConsole.getInstance().getGameList().getRoom() != null)
		{
			frame = DokoConsole.getInstance().getGameList().getRoom();
		}

		String[] options =
		{ "Ja, Hereinlassen", "Nein, muss draussen bleiben" };

		// The refusal, options[1], is the initial selection; closing the dialog matches neither
		// answer and sends nothing.
		int answer = JOptionPane
				.showOptionDialog(frame,
						"<html>"
								+ "<table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>"
								+ "Spieler <b>" + sPlayer + "</b>" + " hat angeklopft und möchte Deinen Raum betreten. Willst Du den Spieler auf die Einlass-Liste setzen?"
								+ "</td></tr></table></html>",
						sPlayer + " hat an Raum " + String.valueOf(iRoom) + " angeklopft",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options,
						options[1]);

		if (frame != null)
		{
			// bring back to focus
			frame.requestFocus();
		}

		if (answer == JOptionPane.YES_OPTION)
		{
			// Yes puts the player on the entry list through the chat command, with the name after
			// one space.
			Message msg = new Message("DK", "Chat");
			msg.addString("/einlass " + sPlayer);

			DokoConsole.getInstance().sendMessage(msg);
		}
	}
}
