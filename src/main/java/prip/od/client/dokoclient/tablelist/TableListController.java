/*
 * Runs the table-selection window of the card client: six tabs each show one filtered view of the
 * server's table list in a JTable backed by a TableListModel, and TableManager events keep rows,
 * tab counts, the info panel and the window title current. User actions (double click, auto-join,
 * the create-table wizard) become "DK" messages sent through DokoConsole. Replies come back
 * through handleMessage: a "JoinedTable" reply either shows an error or builds the room frame and
 * hides the list, and later messages go to that room until leaveRoom or dispose clears it. Only
 * one JTable and model exist at a time; selectTab rebuilds them and moves them into the selected
 * tab. selectedTableId keeps the selection across reloads by table id rather than by row index.
 */
package prip.od.client.dokoclient.tablelist;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import prip.common.msg.Message;
import prip.common.net.event.ClientEventListener;
import prip.common.net.event.Event;
import prip.od.b.achievements.Achievement;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.LeagueClassNames;
import prip.od.b.achievements.TableFilterRules;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.game.achievements.tournament.TournamentSeat;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.liga.DodgeRoom;
import prip.od.client.dokoclient.liga.LigaPanel;
import prip.od.client.dokoclient.liga.LigaRoom;
import prip.od.client.dokoclient.liga.ListenpokalRoom;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * Listens to three sources: TableManager events arrive in onEvent, tab switches in stateChanged
 * and row selection of the current JTable in valueChanged.
 */
public class TableListController
implements ClientEventListener, ChangeListener, ListSelectionListener {
	
	/**
	 * Row colors used by the prepareRenderer override in selectTab: the selected row gets
	 * SELECTED_ROW_COLOR, other even rows WHITE and odd rows ALT_ROW_COLOR.
	 */
	public static final Color WHITE = new Color(255, 255, 255);
	public static final Color ALT_ROW_COLOR = new Color(240, 240, 230);
	public static final Color SELECTED_ROW_COLOR = new Color(255, 255, 155);
	
	/**
	 * Shared "nothing" marker for tab index, row, table id and room type; it equals the -1 that
	 * JTable.getSelectedRow and JTabbedPane.getSelectedIndex return when nothing is selected.
	 */
	public static final int NONE = -1;
	/**
	 * The TYPE_ values are tab indices in the order the constructor adds the tabs, and selectTab
	 * passes them to TableListModel as its filter; they are not the server's table type codes
	 * counted in updateTabTitles.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_LIGA = 1;
	public static final int TYPE_DODGE = 2;
	public static final int TYPE_LISTENPOKAL = 3;
	public static final int TYPE_TURNIER = 4;
	public static final int TYPE_OFFEN = 5;
	
	private TableListWindow window = null;
	private JTable table = null;
	private TableListModel model = null;
	/**
	 * Index of the tab whose scroll pane currently holds the JTable; selectTab compares against it
	 * to skip a rebuild for the same tab.
	 */
	private int selectedTab = NONE;
	/**
	 * Non-null only between a successful "JoinedTable" reply and leaveRoom or dispose; its
	 * presence drives getMode, getTicker and the forwarding in handleMessage.
	 */
	private TableFrame room = null;
	private int roomType = NONE;
	/**
	 * Id of the selected table, updated in valueChanged; onEvent uses it to put the selection back
	 * after rows are reloaded or removed.
	 */
	private int selectedTableId = NONE;
	
	/**
	 * Static, so the intro dialog appears at most once per run of the client even if another
	 * controller is built.
	 */
	private static boolean introShown = false;
	
	public TableListController() {
		
		// The window receives this controller so its buttons can call back into the
		// package-private join and create methods.
		window = new TableListWindow(this);
		window.setSize(900, 700);
		// Registering the change listener before any tab exists lets the selection of the first
		// added tab reach selectTab.
		window.getTabs().addChangeListener(this);
		window.setLocationRelativeTo(null);
		// Paired with removeListener in closeWindow; until then every table change reaches
		// onEvent.
		DokoConsole.getSession().getTableManager().addListener(this);
		
		window.getTabs().setTabPlacement(JTabbedPane.BOTTOM);
		window.getTabs().setBackground(new Color(238, 238, 224));

		// Tab order here must match TYPE_ALL..TYPE_OFFEN; the "(0)" counts are replaced by
		// updateTabTitles at the end of the constructor.
		window.getTabs().addTab("Alle Tische (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		window.getTabs().addTab("Liga (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		window.getTabs().addTab("Dodge (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		window.getTabs().addTab("Listenpokal (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		window.getTabs().addTab("Turnier (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		window.getTabs().addTab("Offene/Freunde Tische (0)", new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
		
		// Indices 0 to 5 cover the six tabs added above.
		for (int i=0; i<=5; i++) {
			window.getTabs().setBackgroundAt(i, new Color(255, 255, 240));
			window.getTabs().setFont(new Font("Tahoma", Font.BOLD, 11));
		}
		
		updateWindowTitle();
		updateTabTitles();
	}
	
	/**
	 * Brings the list window to the front in normal (not minimized) state, and on the player's
	 * very first visit with no games played explains the play-money start.
	 */
	public void show() {
		
		// After closeWindow the window is gone, so showing reports an error instead.
		if (window == null) {
			DokoConsole.getInstance().reportError("OeffneTischwahlError2", null);
			return;
		}
		
		window.setVisible(true);
		window.setExtendedState(JFrame.NORMAL);
		
		// Shown only when the game count is 0 and the flag is still unset; the flag is set before
		// the dialog so a re-entrant show cannot open it twice.
		if (introShown == false && DokoConsole.getSession().getGameContext().getGameCount() == 0) {
			introShown = true;
			JOptionPane.showMessageDialog(window, "" +
					"<html>"+"Bei uns wird <b>ausschliesslich</b> um <b>Spielgeld</b> gespielt.<p>"+
					"<p>"+"Du beginnst Deine Karriere mit <b>1,00 OD-Dollar</b> Spielgeld-Guthaben.<br>"+
					"Fülle Deinen Kontostand zunächst an <b>Starter-Tischen</b> auf.<br>"+
					"(Scrolle herunter bis zu den Tischen <b><span style='color:green'>Typ Offen</span></b>)"+
					"</html>");
			window.toFront();
			window.requestFocus();
		}
	}
	
	/**
	 * Reached from handleMessage when a join returns -8, with the table id read from index 2 of
	 * the reply. Players who are not league players only get an information dialog; league players
	 * are asked and, on "yes", a "TableAnklopfen" message with the table id goes out. The table
	 * master's name stays empty when the seat is unknown locally or has no master.
	 */
	private void askToKnock(int tableId) {
		String tischleiter = "";
		TournamentSeat seat = DokoConsole.getSession().getTableManager().getTable(tableId);
		if (seat != null && seat.getMasterName().length() > 0) {
			tischleiter = seat.getMasterName();
		}

		if (DokoConsole.getSession().isLigaPlayer() == false) {
			DokoConsole.getInstance().showMessage(window, "Nur Freunde der Spieler in diesem Raum dürfen ihn betreten. Du stehst "+
					"leider nicht auf der Freundeliste der Spieler im Raum." +
					"<p></p>"+
					"Ligaspieler haben die Möglichkeit am Tisch anzuklopfen und den Tischleiter zu fragen, ob er den Raum öffnet.", 
					JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		String[] options = {"Ja, Anklopfen", "Nein, schon gut"};
		// The default button is options[1], so pressing Enter declines rather than knocking.
		int answer = JOptionPane.showOptionDialog(window, 
        		"<html><table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>" +
        		"Nur Freunde der Spieler in diesem Raum dürfen ihn betreten. Du stehst leider nicht auf der Freundeliste der Spieler im Raum." +
        		"<br>" +
        		"<br>" +
        		"Möchtest Du anklopfen und den Tischleiter "+tischleiter+" fragen, ob er den Raum für Dich öffnet?" +
        		"</td></tr></table></html>", 
        	    "Bei Tisch "+tableId+" Anklopfen",
        	    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		window.requestFocus();
		
		if (answer == JOptionPane.YES_OPTION) {
						
			Message out = new Message("DK", "TableAnklopfen");
			out.addInt(tableId);
			DokoConsole.getInstance().sendMessage(out);
		}
	}

	/**
	 * Reads the subject from index 0. A "JoinedTable" reply is always answered with 1, whatever
	 * its result code; any other subject goes to the open room, and without a room the method
	 * returns -101. Result codes below zero each map to a message, -8 opens the knock dialog, and
	 * unknown negative codes fall to a general refusal.
	 */
	public int handleMessage(Message in) {

		String subject = in.getString(0);

		if (subject.compareTo("JoinedTable") == 0) {
			int result = in.getInt(1);
			if (result == -1) {
				showError("Du befindest Dich bereits in diesem Raum.");
			} else if (result == -2 || result== -4) {
				showError("Du befindest Dich bereits in einem Raum. Verlasse den Raum, bevor Du einen neuen betrittst.");
			} else if (result == -3) {
				showError("Dieser Tisch wurde aufgelöst.");
			} else if (result == -5) {
				showError("Du kannst diesen Raum nicht betreten, da einer der Spieler im Raum Dich auf seine Sperrliste gesetzt hat.");
			} else if (result == -6) {
				showError("Du kannst diesen Raum nicht betreten, da einer der Spieler im Raum auf Deiner Sperrliste steht.");
			} else if (result == -8) {
				int tableId = in.getInt(2);
				askToKnock(tableId);
			} else if (result == -100) {
				showError("Du kannst diesen Raum nicht betreten. Deine Mitspieler haben Dich aus dem Raum gewählt.");
			} else if (result == -101) {
				showError("Dieser Tisch ist momentan nicht in der Java-Konsole verfügbar.");
			} else if (result < 0) {
				showError("Du kannst diesen Tisch nicht betreten.");
			} else {
				// roomType is read at index 3 and picks the panel class; unknown values get a
				// plain TableFrame. The list window is hidden once the room exists, and leaveRoom
				// shows it again.
				roomType = in.getInt(3);

				if (roomType == 4) {
					room = new LigaPanel(DokoConsole.getInstance());
				} else if (roomType == 3) {
					room = new ListenpokalRoom(DokoConsole.getInstance());
				} else if (roomType == 1) {
					room = new LigaRoom(DokoConsole.getInstance());
				} else if (roomType == 2) {
					room = new DodgeRoom(DokoConsole.getInstance());
				} else {
					room = new TableFrame(DokoConsole.getInstance());
				}
				window.setVisible(false);
			}
			return 1;
		} else if (room != null) {
			// Only an open room receives the remaining server traffic; its return value is passed
			// back unchanged.
			return room.handleServerMessage(in);
		}

		return -101;
	}
	
	/**
	 * The Player has left a table after joining.
	 */
	public void leaveRoom() {
		if (room == null)
			return;
		
		room.releaseResources();
		room.setVisible(false);
		room.dispose();
		room = null;
		// Reset so getRoomType no longer reports the type of the closed room.
		roomType = NONE;
		show();
	}
	
	/**
	 * Leaves the controller without a window; show then reports an error, and hide or dispose do
	 * nothing to the window.
	 */
	public void closeWindow() {
		
		// Without its window the list follows the tables no longer.
		DokoConsole.getSession().getTableManager().removeListener(this);
		if (window != null) {
			window.setVisible(false);
			window.dispose();
			window = null;
		}		
	}
	
	public int getRoomType() {
		return roomType;
	}
	
	public TableFrame getRoom() {
		return room;
	}

	// The members DokoConsole calls on its table list (its game list).

	public void hide() {
		// Guarded because closeWindow may already have cleared the window.
		if (window != null) {
			window.setVisible(false);
		}
	}

	/** Logout: the open room and the list window are closed for good. */
	public void dispose() {
		if (room != null) {
			room.releaseResources();
			room.dispose();
			room = null;
			roomType = NONE;
		}
		closeWindow();
	}

	/** 3 while the list of tables is the view, 4 while a room is open. */
	public int getMode() {
		// Decided only by whether a room frame is held, not by window visibility.
		return room == null ? 3 : 4;
	}

	public TableListWindow getWindow() {
		return window;
	}

	/** The league ticker's outlet at the open room: a line in its message log; null without a room. */
	public Ticker getTicker() {
		// The room is copied to a local so the returned lambda keeps writing to that frame even if
		// the field is cleared later; each call builds a new Ticker.
		TableFrame open = room;
		return open == null ? null : text -> open.showMessage(text, new Color(135, 206, 250), 11, Font.PLAIN, "Arial", true);
	}

	/** Where the league ticker shows a line at the table. */
	public interface Ticker {
		/**
		 * A single abstract method, so getTicker can return a lambda.
		 */
		void addEntry(String text);
	}

	/** The league games the player has played this season (his standings entry), 0 without one. */
	public int getSeasonGameCount() {
		// Returns 0 both when the session has no league and when the league has no class entry for
		// the player's league key.
		if (DokoConsole.getSession().getLeague() == null)
			return 0;
		LeagueClassInfo info = DokoConsole.getSession().getLeague().getClassInfo(
				DokoConsole.getSession().getGameContext().getLeagueKey());
		return info == null ? 0 : info.getSeasonGames();
	}
	
	/**
	 * Called on a double click in the table. A row with an empty denial reason, or a wrong-class
	 * denial for a league player, leads on: league players and tables that admit non-league
	 * players get a "JoinTable" request with the table id, anyone else is offered a page through
	 * openUrl. Every other reason is shown as an error. With no selected row or no seat at that
	 * row nothing happens.
	 */
	void joinSelectedTable() {
		
		int selectedRow = table.getSelectedRow();
		if (selectedRow == NONE)
			return;
		
		TournamentSeat seat = model.getTableAt(selectedRow);
		if (seat == null)
			return;
		
		String warning = getJoinDenialReason(seat);		
    	// The wrong-class prefix must stay identical to the text built in getJoinDenialReason, or
    	// league players lose this exception.
    	if (warning == null || warning.length() == 0 ||
    			(DokoConsole.getSession().isLigaPlayer() && warning.startsWith("Teilnahme nicht möglich - Falsche Spielklasse"))) {
    		
    		if (DokoConsole.getSession().isLigaPlayer() == true || seat.allowsNonLigaPlayers() == true) {
    			// Join at once
            	Message out = new Message("DK", "JoinTable");
             	out.addInt(seat.getId());            	
             	DokoConsole.getInstance().sendMessage(out);
    		} else {
    			
    			// Ask user first
        		String[] options = {"Ja", "Nein"};
    			// "Ja" is the default here; either answer ends the method without sending a join
    			// request.
    			int answer = JOptionPane.showOptionDialog(window, 
    	        		"<html><table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>" +
    	        		"An diesem Tisch ist die Teilnahme nur für Ligaspieler möglich." +
    	        		"<p></p>" +
    	        		"Möchtest Du mehr darüber erfahren, wie man Ligaspieler wird?" +
    	        		"</td></tr></table></html>", 
    	        	    "Möchtest Du den Tisch betreten?",
    	        	    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    			window.requestFocus();
    			
    			if (answer == JOptionPane.YES_OPTION) {
    				DokoConsole.getInstance().openUrl("http://www.kartenspiel.example/spielzeit-bestellen");
    			}    			
    			return;
    		}
    	} else {
			// A wrong-class warning only reaches this branch for non-league players, who get an
			// extra line pointing to the league.
			if (warning.startsWith("Teilnahme nicht möglich - Falsche Spielklasse"))
				warning += "<p></p>" +
						"Erfahre mehr über die Liga unter <b>www.kartenspiel.example/liga</b>.";
			DokoConsole.getInstance().showMessage(window, warning, JOptionPane.ERROR_MESSAGE);
			return;			
		}
	}
	
	/**
	 * Same checks and dialogs as joinSelectedTable, but the request is "AutoJoinTable". Non-league
	 * players whose join mode preference is 1 skip all of it and send the request without a table
	 * id; everyone else must select a row, whose id is then sent.
	 */
	void autoJoinTable() {
		
		if (DokoConsole.getSession().isLigaPlayer() == false && 
				DokoConsole.getSession().getGameContext().getPreferences().getJoinMode() == 1) {
			// Join right away.
        	Message out = new Message("DK", "AutoJoinTable");
         	DokoConsole.getInstance().sendMessage(out);
         	return;
		}
		
		int selectedRow = table.getSelectedRow();
		// Without a selection the player is told to pick a table first, and nothing is sent.
		if (selectedRow == NONE) {
			JOptionPane.showMessageDialog(window, "" +
					"<html>"+
					"<table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>"+
					"Bitte wähle einen Tisch aus der Liste und klicke 'Automatisch zuteilen', um den bestmöglichen Platz für diesen Tischtyp einzunehmen."+
					"</td></tr></html>");
			window.toFront();
			window.requestFocus();
			return;
		}
		
		TournamentSeat seat = model.getTableAt(selectedRow);
		if (seat == null)
			return;
		
		String warning = getJoinDenialReason(seat);		
    	if (warning == null || warning.length() == 0 ||
    			(DokoConsole.getSession().isLigaPlayer() && warning.startsWith("Teilnahme nicht möglich - Falsche Spielklasse"))) {
    		
    		if (DokoConsole.getSession().isLigaPlayer() == true || seat.allowsNonLigaPlayers() == true) {
    			// Join at once
            	Message out = new Message("DK", "AutoJoinTable");
             	out.addInt(seat.getId());            	
             	DokoConsole.getInstance().sendMessage(out);
    		} else {
    			
    			// Ask user first
        		String[] options = {"Ja", "Nein"};
    			int answer = JOptionPane.showOptionDialog(window, 
    	        		"<html><table width=230><tr><td style='font-family:Tahoma; font-size:10px; text-align:justify'>" +
    	        		"An diesem Tisch ist die Teilnahme nur für Spieler mit Ligaspieler-Status möglich." +
    	        		"<p></p>" +
    	        		"Möchtest Du mehr darüber erfahren, wie Du deinen Account upgraden kannst? (http://www.kartenspiel.example/spielzeit-bestellen)" +
    	        		"</td></tr></table></html>", 
    	        	    "Möchtest Du den Tisch betreten?",
    	        	    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
    			window.requestFocus();
    			
    			if (answer == JOptionPane.YES_OPTION) {
    				DokoConsole.getInstance().openUrl("http://www.kartenspiel.example/spielzeit-bestellen");
    			}    			
    			return;
    		}
    	} else {
			if (warning.startsWith("Teilnahme nicht möglich - Falsche Spielklasse"))
				warning += "<p></p>" +
						"Erfahre mehr über die Liga unter <b>www.kartenspiel.example/liga</b>.";
			DokoConsole.getInstance().showMessage(window, warning, JOptionPane.ERROR_MESSAGE);
			return;			
		}		
	}
	
	/**
	 * Walks the player through a sequence of ChoiceDialogs and appends one answer per step to an
	 * "OpenTableFreunde" message: access ("0"/"1"), game type ("0".."8"), three special-rule
	 * booleans, convention filter ("0"/"1"/"2") and seat count ("0"/"1"/"2"). Closing any dialog
	 * (a null button) returns without sending anything. Refused outright while a room is open.
	 */
	void openCreateTableDialog() {
		
		GameContext gc = DokoConsole.getSession().getGameContext();

		if (room != null) {
			DokoConsole.getInstance().showMessage(window, "Du sitzt bereits an einem Spieltisch und kannst deshalb keinen neuen Tisch erstellen", JOptionPane.ERROR_MESSAGE);
			return;
		}
			
    	Message message = new Message("DK", "OpenTableFreunde");
        // No special rules selected; passed to TableFilterRules.evaluate for every option that is
        // not about special rules, while each call sets only the parameter of its own step and
        // leaves the rest at -1.
        int[] array = {-1,-1,-1};
        
    	// Step 1: ALL/FRIENDS
        boolean friends = false;
    	{
    		ChoiceDialog dialog = new ChoiceDialog(window, "Sollen an deinem Tisch alle Spieler oder nur deine Freunde spielen können?");
    		dialog.addOption("Alle", TableFilterRules.evaluate(gc, 0, -1, array, -1, -1), "Jeder Spieler darf an deinem Tisch spielen.");
    		dialog.addOption("Nur Freunde", TableFilterRules.evaluate(gc, 1, -1, array, -1, -1), "Nur Spieler, die auf deiner Freundesliste stehen, dürfen an deinem Tisch spielen. Spieler können auch anklopfen um deinem Tisch beizutreten.");
    		
 			JButton button = dialog.showDialog();
			if (button == null)
				return;
			// Answers are recognised by button text, so a relabelled option must also be changed
			// here, or no value is appended and every later field shifts.
			if (button.getText().equals("Alle"))
				message.addString("0");
			else if (button.getText().equals("Nur Freunde")) {
				message.addString("1");
				friends = true;
			}    			
    	}

    	// Step 2: GAME TYPE
    	JButton gameTypeButton;
    	{
    		ChoiceDialog dialog = new ChoiceDialog(window, "Welche Spielvariante soll an deinem Tisch gespielt werden?");
    		dialog.addOption("OD$0,05 pro Punkt", TableFilterRules.evaluate(gc, -1, 0, array, -1, -1), "Der Einsatz beträgt OD$0,05 pro Punkt. Ein Tischbonus in Höhe von OD$0,05 wird zu Spielbeginn an jeden Spieler ausbezahlt.");
    		dialog.addOption("OD$0,30 pro Punkt", TableFilterRules.evaluate(gc, -1, 1, array, -1, -1), "Der Einsatz beträgt OD$0,30 pro Punkt. Ein Tischbonus in Höhe von OD$0,15 wird zu Spielbeginn an jeden Spieler ausbezahlt.");
    		dialog.addOption("OD$2,00 pro Punkt", TableFilterRules.evaluate(gc, -1, 2, array, -1, -1), "Der Einsatz beträgt OD$2,00 pro Punkt. Ein Tischbonus in Höhe von OD$0,50 wird zu Spielbeginn an jeden Spieler ausbezahlt.");
    		dialog.addOption("OD$10,00 pro Punkt", TableFilterRules.evaluate(gc, -1, 3, array, -1, -1), "Der Einsatz beträgt OD$10,00 pro Punkt. Ein Tischbonus in Höhe von OD$1,00 wird zu Spielbeginn an jeden Spieler ausbezahlt.");
    		dialog.addOption("OD$5 Liste", TableFilterRules.evaluate(gc, -1, 4, array, -1, -1), "Jeder Spieler zahlt OD$5 in einen Pot. 16 Spiele werden am Stück absolviert, inklusive einem Pflichtsolo. Der Pot wird am Ende der Liste ausbezahlt, abhängig von der erzielten Punktzahl der Spieler."); 
  
    		dialog.addOption("OD$30 Liste", TableFilterRules.evaluate(gc, -1, 5, array, -1, -1), "Jeder Spieler zahlt OD$30 in einen Pot. 16 Spiele werden am Stück absolviert, inklusive einem Pflichtsolo. Der Pot wird am Ende der Liste ausbezahlt, abhängig von der erzielten Punktzahl der Spieler."); 
    		dialog.addOption("OD$200 Liste", TableFilterRules.evaluate(gc, -1, 6, array, -1, -1), "Jeder Spieler zahlt OD$200 in einen Pot. 16 Spiele werden am Stück absolviert, inklusive einem Pflichtsolo. Der Pot wird am Ende der Liste ausbezahlt, abhängig von der erzielten Punktzahl der Spieler."); 
    		dialog.addOption("OD$1000 Liste", TableFilterRules.evaluate(gc, -1, 7, array, -1, -1), "Jeder Spieler zahlt OD$1000 in einen Pot. 16 Spiele werden am Stück absolviert, inklusive einem Pflichtsolo. Der Pot wird am Ende der Liste ausbezahlt, abhängig von der erzielten Punktzahl der Spieler."); 
    		
    		// The 24-game list is only offered for friends-only tables.
    		if (friends) {
    			dialog.addOption("24er Liste, 1 Pflichtsolo", TableFilterRules.evaluate(gc, -1, 8, array, -1, -1), "24 Spiele in einer Liste, 1 Pflichtsolo. Pflichtsolo hat Aufspielrecht. 5 oder 6 Spieler sind möglich."); 
    		}
    			
			gameTypeButton = dialog.showDialog();
			if (gameTypeButton == null)
				return;
			// Prefixes are checked in this order and none of them matches another label: "OD$30
			// Liste" fails the four per-point prefixes and "OD$5", then matches "OD$30" and
			// appends "5".
			if (gameTypeButton.getText().startsWith("OD$0,05"))
				message.addString("0");
			else if (gameTypeButton.getText().startsWith("OD$0,30"))
				message.addString("1");
			else if (gameTypeButton.getText().startsWith("OD$2,00"))
				message.addString("2");
			else if (gameTypeButton.getText().startsWith("OD$10,0"))
				message.addString("3");
			else if (gameTypeButton.getText().startsWith("OD$5"))
				message.addString("4");
			else if (gameTypeButton.getText().startsWith("OD$30"))
				message.addString("5");
			else if (gameTypeButton.getText().startsWith("OD$200"))
				message.addString("6");
			else if (gameTypeButton.getText().startsWith("OD$1000"))
				message.addString("7");
			else if (gameTypeButton.getText().startsWith("24er"))
				message.addString("8");
    	}

    	// Step 3: Special rules
    	{
    		ChoiceDialog dialog = new ChoiceDialog(window, "Welche Sonderregeln sollen verwendet werden?");
    		// Each special rule is evaluated with only its own slot of the three-element flag
    		// array set to 1.
    		JCheckBox ohne9 = dialog.addCheckBox("Ohne Neunen", TableFilterRules.evaluate(gc, -1, -1, new int[] {1, -1, -1}, -1, -1), "Es wird mit 40 statt mit 48 Karten gespielt. Die Neunen sind aus dem Spiel."); 
    		JCheckBox zweiteDulle1 = dialog.addCheckBox("Zweite Dulle sticht Erste", TableFilterRules.evaluate(gc, -1, -1, new int[] {-1, 1, -1}, -1, -1), "Die zweite Dulle sticht die erste Dulle, wenn beide Dullen in einem Stich gespielt werden.");
    		JCheckBox jcb_spit = null;
    		// Schmeissen exists only for friends-only tables; otherwise jcb_spit stays null and
    		// false is sent for it.
    		if (friends)
    			jcb_spit = dialog.addCheckBox("Schmeissen", TableFilterRules.evaluate(gc, -1, -1, new int[] {-1, -1, 1}, -1, -1), "Bei schlechten Karten wird automatisch neu gemischt : min. 5 Neuner / min. 5 Könige / keine Karte höher als Karo Bube im Normalspiel.");
    		// "Weiter" is the only button, so a null result means the dialog was closed.
    		dialog.addOption("Weiter", 1, null);
    		JButton button = dialog.showDialog();
			if (button == null)
				return;
			
			// The three booleans go out in this fixed order: without nines, second Dulle,
			// Schmeissen.
			message.addBoolean(ohne9.isSelected());
			message.addBoolean(zweiteDulle1.isSelected());
			message.addBoolean(jcb_spit != null && jcb_spit.isSelected());
	    	
    		// The convention question is asked only when no special rule is chosen, with
    		// Schmeissen ignored for players whose knowledge level is 0. Example: knowledge level
    		// 0 with only Schmeissen checked still gets the question; level 2 with Schmeissen
    		// checked sends "0" without asking.
    		if (ohne9.isSelected() == false && zweiteDulle1.isSelected() == false && (jcb_spit == null || jcb_spit.isSelected() == false || DokoConsole.getInstance().getSettingsFrame().getKnowledgeLevel() == 0)) {
				// Players with a nonzero knowledge level may restrict the table to convention
				// players ("1"); level 0 players may exclude them ("2"); both can choose no
				// restriction ("0").
				if (DokoConsole.getInstance().getSettingsFrame().getKnowledgeLevel() != 0) {
					dialog = new ChoiceDialog(window, "Möchtest Du den Zugang auf Konventionsspieler beschränken?");
					dialog.addOption("Nur Konventionsspieler", TableFilterRules.evaluate(gc, -1, -1, array, 1, -1), "Spieler mit einem roten K dürfen nicht an diesem Tisch teilnehmen. Dein K-Symbol kannst du im <i>Konsolenmenü</i> unter <i>Einstellungen</i> vornehmen.");
				} else if (DokoConsole.getInstance().getSettingsFrame().getKnowledgeLevel() == 0) {
					dialog = new ChoiceDialog(window, "Möchtest Du Konventionsspieler von der Teilnahme ausschließen?");
					dialog.addOption("Keine Konventionsspieler", TableFilterRules.evaluate(gc, -1, -1, array, 2, -1), "Nur Spieler mit einem roten K dürfen an diesem Tisch teilnehmen. Dein K-Symbol kannst du im <i>Konsolenmenü</i> unter <i>Einstellungen</i> vornehmen.");
				}
				dialog.addOption("Keine Beschränkung", TableFilterRules.evaluate(gc, -1, -1, array, 0, -1), "Jeder Spieler darf teilnehmen, unabhängig davon ob er ein K-Symbol aktiviert hat oder nicht. Wähle diese Option, wenn Du dir unsicher bist.");
				button = dialog.showDialog();
				if (button == null)
					return;
				// The second and third prefixes separate the two options that both start with
				// "Keine".
				if (button.getText().startsWith("Nur"))
					message.addString("1");
				else if (button.getText().startsWith("Keine K"))
					message.addString("2");
				else if (button.getText().startsWith("Keine B"))
					message.addString("0");
    		} else {
    			message.addString("0");
    		}
			
    	}
    	
    	{
    		// List game types (codes 4 to 8) ask for the number of players; per-point types ask
    		// for rotation seats instead. Both send "0", "1" or "2".
    		if (gameTypeButton.getText().startsWith("OD$5") ||
        			gameTypeButton.getText().startsWith("OD$30") ||
        			gameTypeButton.getText().startsWith("OD$200") ||
        			gameTypeButton.getText().startsWith("OD$1000") ||
        			gameTypeButton.getText().startsWith("24er")) {

	    		ChoiceDialog dialog = new ChoiceDialog(window, "Wieviele Spieler sollen an der Liste teilnehmen?");
	    		dialog.addOption("4 Spieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 0), "Schnelles Spiel ohne Pausen."); 
	    		dialog.addOption("5 Spieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 1), "Nach 4 Spielen setzt jeder Spieler für 1 Spiel aus. Ermöglicht kurze Pausen."); 
	    		dialog.addOption("6 Spieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 2), "Geber und der gegenübersitzende Spieler setzen aus. Ermöglicht häufigere Pausen."); 
    			
    			JButton button = dialog.showDialog();
    			if (button == null)
    				return;
    			if (button.getText().startsWith("4"))
    				message.addString("0");
    			else if (button.getText().startsWith("5"))
    				message.addString("1");
    			else if (button.getText().startsWith("6"))
    				message.addString("2");
    		} else {
    			ChoiceDialog dialog = new ChoiceDialog(window, "Wieviele Rotationsplätze soll dein Tisch haben? Ein Rotationsspieler wird nach jedem Spiel für den Geber eingewechselt.");
        		dialog.addOption("Kein Rotationsspieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 0), "Schnelles Spiel ohne Pausen."); 
        		dialog.addOption("Ein Rotationsspieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 1), "Nach 4 Spielen setzt jeder Spieler für 1 Spiel aus. Ermöglicht kurze Pausen."); 
        		dialog.addOption("Zwei Rotationsspieler", TableFilterRules.evaluate(gc, -1, -1, array, -1, 2), "Nach 4 Spielen setzt jeder Spieler für 2 Spiele aus. Ermöglicht längere Pausen.");
    			
    			JButton button = dialog.showDialog();
    			if (button == null)
    				return;
    			// "Kein" is tested before "Ein", and "Ein" is not a prefix of "Kein
    			// Rotationsspieler", so each label maps to one value.
    			if (button.getText().startsWith("Kein"))
    				message.addString("0");
    			else if (button.getText().startsWith("Ein"))
    				message.addString("1");
    			else if (button.getText().startsWith("Zwei"))
    				message.addString("2");
    		}
    	}
    	
     	// Send Msg
     	DokoConsole.getInstance().sendMessage(message);
	}
	
	/**
	 * Rebuilds the list for the tab pane's current selection: the old table leaves its scroll
	 * pane, loses this listener and its model is released, then a new model filtered by the tab
	 * index and a new JTable are placed in the selected tab's scroll pane.
	 */
	void selectTab(int tabIndex) {
		
		int index = window.getTabs().getSelectedIndex();
		// Repeated change events for the same tab keep the current table and selection.
		if (selectedTab == index)
			return;
		
		// Emptying the previous scroll pane means only one tab ever shows the shared JTable.
		if (selectedTab != NONE) {
			JScrollPane scrollPane = (JScrollPane)window.getTabs().getComponentAt(selectedTab);
			scrollPane.setViewportView(null);
		}		
		// Detached so selection events from the discarded table cannot reach valueChanged, which
		// reads the current table field.
		if (table != null) {
			table.getSelectionModel().removeListSelectionListener(this);			
		}
		// Released before being dropped so the old model stops tracking table updates.
		if (model != null) {
			model.release();		
			model = null;
		}
			
		
		selectedTab = index;
		updateWindowTitle();
		// The tab pane reports NONE when no tab is selected; the title is still updated, but no
		// table is built.
		if (selectedTab == NONE)
			return;
		
		// Change tabs
		JScrollPane scrollPane = (JScrollPane)window.getTabs().getComponentAt(selectedTab);
		
		scrollPane.setBackground(new Color(238, 238, 224));
		
		model = new TableListModel(selectedTab);
		// The renderer background is overridden after the default preparation, e.g. unselected row
		// 3 gets ALT_ROW_COLOR and unselected row 4 gets WHITE, whatever RowRenderer set.
		table = new JTable(model) {
		    public Component prepareRenderer(TableCellRenderer renderer, 	int row, 	int column)    {
		        Component c = super.prepareRenderer(renderer, row, column);
		        if (this.getSelectedRow() == row) {
		        	c.setBackground(SELECTED_ROW_COLOR);
		        } else {
		        	c.setBackground((row%2 == 0) ? WHITE : ALT_ROW_COLOR);
		        }
		        return c;
		    };
		};
		table.getSelectionModel().addListSelectionListener(this);
		table.addMouseListener(new MouseAdapter(){
	    	@Override
	        public void mouseClicked(MouseEvent e) {
	        	// A single click only selects; a double click also tries to join.
	        	if (e.getClickCount() == 2){
	        		joinSelectedTable();
	        	}
	        }
	    });
		table.setDefaultRenderer(Object.class, new RowRenderer());
		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Only the first two columns get preferred widths; the rest share the remaining width.
		table.getColumnModel().getColumn(0).setPreferredWidth(12);
		table.getColumnModel().getColumn(1).setPreferredWidth(35);
		table.getTableHeader().setBackground(new Color(135, 206, 250));
		table.getTableHeader().setFont(new Font("Tahoma", Font.BOLD, 13));
		table.setRowSelectionAllowed(true);
		table.setColumnSelectionAllowed(false);
		table.setFocusable(false);
		table.setIntercellSpacing(new Dimension(0, 0));
		table.setRowHeight(30);
		
		scrollPane.setViewportView(table);

		// Fills the info panel for the new, still empty selection, which shows the prompt to
		// choose a table.
		updateInfoPanel();
	}
	
	/**
	 * Spectators are users minus players, e.g. 40 users with 32 players at 8 tables give
	 * "(insgesamt 32 Spieler an 8 Tischen, 8 Zuschauer)". The bracket is left out when tables or
	 * players are 0, while the online count is always appended.
	 */
	void updateWindowTitle() {
		
		TableManager tm = DokoConsole.getSession().getTableManager();
		int tables = tm.getTableCount();
		int players = tm.getPlayerCount();
		int spectators = tm.getUserCount() - players;

    	String s = "OD Tischwahl - " + getTableTypeName(selectedTab) + " - ";
    	
    	if (tables != 0 && players != 0) {
    		s += " (insgesamt "+players+" Spieler an "+tables+" Tischen";
    		if (spectators > 0)
    			s += ", "+spectators+" Zuschauer";
    		s += ")";
    	}
    	
    	s += " - " + DokoConsole.getSession().getPlayerDirectory().getOnlineCount() + " Spieler online";
		
		window.setTitle(s);
	}
	
	/**
	 * Maps the server's table type codes onto tabs: 4 to Liga, 2 to Listenpokal, 3 to Dodge, 7 to
	 * Turnier, and 1 and 5 together to the open tab. The "all" tab is the sum of these six codes,
	 * e.g. 3 + 1 + 2 + 0 + (5 + 4) = 15, so tables of any other code are counted nowhere.
	 */
	private void updateTabTitles() {
		// Tab titles
		TableManager tm = DokoConsole.getSession().getTableManager();
		int liga = tm.countTables(4);
		int listenpokal = tm.countTables(2);
		int dodge = tm.countTables(3);
		int turniere = tm.countTables(7);
		int starter = tm.countTables(5);
		int offen = tm.countTables(1);
		offen += starter;

		window.getTabs().setTitleAt(TYPE_ALL, getTableTypeName(TYPE_ALL)+" ("+(liga + dodge + listenpokal + turniere + offen)+")");
		window.getTabs().setTitleAt(TYPE_LIGA, getTableTypeName(TYPE_LIGA)+" ("+liga+")");
		window.getTabs().setTitleAt(TYPE_DODGE, getTableTypeName(TYPE_DODGE)+" ("+dodge+")");
		window.getTabs().setTitleAt(TYPE_LISTENPOKAL, getTableTypeName(TYPE_LISTENPOKAL)+" ("+listenpokal+")");
		window.getTabs().setTitleAt(TYPE_TURNIER, getTableTypeName(TYPE_TURNIER)+" ("+turniere+")");
		window.getTabs().setTitleAt(TYPE_OFFEN, getTableTypeName(TYPE_OFFEN)+" ("+offen+")");
	}
	
	/**
	 * Keyed by tab index; NONE or any value outside 0..5 yields the fallback text, which then
	 * appears in the window title.
	 */
	private String getTableTypeName(int type) {
		if (type == TYPE_ALL) {
			return "Alle Tische";
		} else if (type == TYPE_LIGA) {
			return "Ligatische";
		} else if (type == TYPE_DODGE) {
			return "Dodgetische";
		} else if (type == TYPE_LISTENPOKAL) {
			return "Listenpokal";
		} else if (type == TYPE_TURNIER) {
			return "Turniertische";
		} else if (type == TYPE_OFFEN) {
			return "Offene/Freunde Tische";
		}
		
		// This should not happen
		return "??? Tischtyp";
	}

	/**
	 * Dispatches on the target's type and the event id. Type 4 events update the whole list or
	 * just the tab counts; type 5 events carry a TournamentSeat and refresh its row or single
	 * columns, the title and, when that table is selected, the info panel. Events matching no
	 * branch are ignored.
	 */
	@Override
	public void onEvent(Event source,
			Event target,
			int eventId,
			String[] optionalParams) {
		
		if (target.getType() == 4 && eventId == 2) {
			// Whole list reloaded, keep the previous selection
			int tableId = selectedTableId;
			
			if (model != null) {
				model.reload();
			}
				
			// Restores the selection by id; if the table is no longer in the list the row stays
			// unselected.
			selectRow(tableId);
			updateWindowTitle();
			updateTabTitles();
		} else if (target.getType() == 4 && eventId == 1) {
			updateTabTitles();
		} else if (target.getType() == 5 && eventId == 5) {
			TournamentSeat seat = (TournamentSeat)target;
			
			if (model != null) {
				model.updateColumn(seat, 9);
			}
			updateWindowTitle();
			if (selectedTableId == seat.getId()) {
				updateInfoPanel();
			}
		} else if (target.getType() == 5 && eventId == 1) {
			// The first parameter is a column offset within the model: "1" refreshes model columns
			// 3 and 9.
			int column = Integer.parseInt(optionalParams[0]);
			
			TournamentSeat seat = (TournamentSeat)target;
			
			if (model != null) {
				model.updateColumn(seat, column + 2);
				model.updateColumn(seat, 9);
			}
			updateWindowTitle();
			if (selectedTableId == seat.getId()) {
				updateInfoPanel();
			}
		} else if (target.getType() == 5 && eventId == 2) {
			TournamentSeat seat = (TournamentSeat)target;
			
			if (model != null) {
				model.updateTable(seat);
			}
			if (selectedTableId == seat.getId()) {
				updateInfoPanel();
			}
			
			updateWindowTitle();
		} else if (target.getType() == 5 && eventId == 0) {
			// Table removed from the list, keep the previous selection
			TournamentSeat seat = (TournamentSeat)target;
			
			// Same restore-by-id as after a full reload, so removing a row above the selection
			// keeps the same table selected.
			int tableId = selectedTableId;
			if (model != null) {
				model.removeTable(seat.getId());
			}
			selectRow(tableId);
			updateWindowTitle();
			if (selectedTableId == seat.getId()) {
				updateInfoPanel();
			}
		} else if (target.getType() == 5 && (eventId == 3 || eventId == 4)) {
			TournamentSeat seat = (TournamentSeat)target;
			if (model != null) {
				model.updateTable(seat);
			}
			if (selectedTableId == seat.getId()) {
				// Update tableinfo
				updateInfoPanel();
			}
		} else if (target.getType() == 5 && eventId == -1
				&& (Integer.parseInt(optionalParams[0]) == 18 || Integer.parseInt(optionalParams[0]) == 19 || Integer.parseInt(optionalParams[0]) == 23)) {
			TournamentSeat seat = (TournamentSeat)target;
			if (model != null) {
				model.updateColumn(seat, 9);
			}
			if (selectedTableId == seat.getId()) {
				// Update tableinfo
				updateInfoPanel();
			}
		} else if (target.getType() == 5 && eventId == -1 && Integer.parseInt(optionalParams[0]) == 22 || eventId == 6) {
			TournamentSeat seat = (TournamentSeat)target;
			if (model != null) {
				model.updateColumn(seat, 2);
			}
			if (selectedTableId == seat.getId()) {
				// Update tableinfo
				updateInfoPanel();
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Only events from the tab pane switch the list.
		if (e.getSource() == window.getTabs()) {
			selectTab(window.getTabs().getSelectedIndex());
		}				
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		
		// Events fired while a selection is still being adjusted are skipped; only the final state
		// updates the panel and id.
		if (e.getValueIsAdjusting())
			return;
		
		updateInfoPanel();
		
		int selected = table.getSelectedRow();
		// A cleared selection also clears selectedTableId, so later reloads restore nothing.
		if (selected == NONE) {
			selectedTableId = NONE;
			return;
		}
		
		TournamentSeat seat = model.getTableAt(selected);
		if (seat == null)
			return;
		selectedTableId = seat.getId();
	}
	
	/**
	 * Turns the seat's checkEntry result into a German reason; "" means entry is allowed and the
	 * callers treat it that way. Codes -4 and -5 also return "" when the third character of the
	 * type code has no text of its own.
	 */
	private String getJoinDenialReason(TournamentSeat seat) {

		int checkEntry = seat.checkEntry(DokoConsole.getSession().getGameContext(),
				DokoConsole.getSession().getLeague(),
				DokoConsole.getInstance().getSettingsFrame().getKnowledgeLevel());

		if (checkEntry == -1) {
			return "Teilnahme nicht möglich - " +
					"Liga-Pass benötigt. Erspiele "+Achievement.tierFor(Integer.MAX_VALUE)+" Übungserfolge an Offenen Starter Tischen.";
		} else if (checkEntry == -2) {
			// Falls back to league class 1 when the league has no class entry for the player's
			// key.
			int leagueClass = 1;
			String leagueKey = DokoConsole.getSession().getGameContext().getLeagueKey();
			LeagueClassInfo ligaInfo = DokoConsole.getSession().getLeague().getClassInfo(leagueKey);
			if (ligaInfo != null)
				leagueClass = ligaInfo.getLeagueClass();
			
			return "Teilnahme nicht möglich - " +
					"Falsche Spielklasse. Du spielst in der Ligaklasse '"+LeagueClassNames.getName(leagueClass)+"'.";
		} else if (checkEntry == -3) {			
			return "Teilnahme nicht möglich - " +
					"<a href='http://www.kartenspiel.example/spielzeit-bestellen' style='color:blue;'>Ligaspieler-Status</a> nötig. Besuche die Offenen Tische.";
		} else if (checkEntry == -4) {
			// The third character of the seat's type code picks which balance threshold is quoted.
			if (seat.getTypeCode().charAt(2) == '1')
				return "Teilnahme nicht möglich - " +
						"Nicht qualifiziert. Erreiche einmalig einen Kontostand von OD$18.";
			if (seat.getTypeCode().charAt(2) == '2')
				return "Teilnahme nicht möglich - " +
						"Nicht qualifiziert. Erreiche einmalig einen Kontostand von OD$120.";
			if (seat.getTypeCode().charAt(2) == '3')
				return "Teilnahme nicht möglich - " +
						"Nicht qualifiziert. Erreiche einmalig einen Kontostand von OD$600.";
		} else if (checkEntry == -5) {
			if (seat.getTypeCode().charAt(2) == '4')
				return "Teilnahme nicht möglich - " +
						"Dein Kontostand deckt den Einsatz von OD$5 nicht.";
		} else if (checkEntry == -6) {
			return "Teilnahme nicht möglich - Du bist nicht als Konventionsspieler markiert (Konsolenmenü->Einstellungen).";
		} else if (checkEntry == -7) {
			return "Teilnahme nicht möglich - Es wird ausdrücklich ohne Konventionen gespielt.";
		}
		
		return "";
	}
	
	/**
	 * Fills the info panel with four HTML rows for the selected table: id and type, the join
	 * denial reason, list progress, and rule and master badges. Without a selection a prompt is
	 * shown; if the model has no seat at the row the previous text stays.
	 */
	void updateInfoPanel() {
		
		int selectedRow = table.getSelectedRow();
		if (selectedRow == NONE) {
			window.setInfoText("<html><div style='font-family:Tahoma; font-size:12px;'>"+
					"Bitte wähle  einen Tisch aus, um weitere Informationen darüber zu erhalten." +
				"</div></html>");
			return;
		}
		TournamentSeat seat = model.getTableAt(selectedRow);
		if (seat == null)
			return;
		
		
		String html = "<html>";
		
		// First row: Tisch + GameType
		html += "<div style='font-family:Tahoma; font-size:10px; color:black;'>";
			html += "T"+seat.getId();
			// Only table types 1, 2, 3, 4 and 7 get their type name as a link; other types show it
			// as plain text.
			if (seat.getTableType() == 1) {
				html += " <a href='http://www.kartenspiel.example/client/ingamehelp/offenetische.php' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else if (seat.getTableType() == 4) {
				html += " <a href='http://www.kartenspiel.example/liga' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else if (seat.getTableType() == 3) {
				html += " <a href='http://www.kartenspiel.example/dodge' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else if (seat.getTableType() == 3) {
				html += " <a href='http://www.kartenspiel.example/dodge' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else if (seat.getTableType() == 2) {
				html += " <a href='http://www.kartenspiel.example/listenpokal' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else if (seat.getTableType() == 7) {
				html += " <a href='http://www.kartenspiel.example/turniere' style='color:blue;'>"+seat.getTypeName()+"</a>";
			} else {
				html += " "+seat.getTypeName();
			}
				
			html += " - "+seat.getDescription();
		html += "</div>";
		
		// Second row: Denial-Reason
		html += "<div style='font-family:Tahoma; font-size:10px; color:black; margin-top: 3px'>";
			// Added even when the reason is empty, which leaves an empty red span.
			html += " <span style='color:red'>"+getJoinDenialReason(seat)+"</span>";
		html += "</div>";		
		
		// Third row: Gamedetails
		html += "<div style='font-family:Tahoma; font-size:10px; color:black;'>";
		if (seat.getRounds() > 0 &&
				seat.getCurrentGame() > 0) {
			// Total games are (rounds + compulsory solos) * (rotation seats + 4): 3 rounds with 1
			// solo give 16 games at four seats and 20 with one rotation seat.
			int spieleTotal = (seat.getRounds() + seat.getSoloCount()) *
					(seat.getRotationSeats() + 4);
				html += "Liste läuft. Spiel <b>"+seat.getCurrentGame()+" von "+
						spieleTotal+"</b> ("+
						seat.getRounds()+" Runden + "+
						seat.getSoloCount()+" Pflichtsolo)";
		} else if (seat.getRounds() > 0) {
			int spieleTotal = (seat.getRounds() + seat.getSoloCount()) *
					(seat.getRotationSeats() + 4);
			html += "Liste über "+spieleTotal+" Spiele ("+
					seat.getRounds()+" Runden + "+
					seat.getSoloCount()+" Pflichtsolo)";
		}
		html += "</div>";
		
		
		// Fourth row: Flags
		html += "<div style='font-family:Tahoma; font-size:10px; color:black'>";
			// Each rule flag of the seat adds its own badge, so several can appear side by side.
			if (seat.isSeatFlag(0))
				html += " <span style='background-color:#87cefa;'>Ohne 9</span> ";
			if (seat.isSeatFlag(1))
				html += " <span style='background-color:#87cefa;'>2.Dulle sticht</span> ";
			if (seat.isSeatFlag(2))
				html += " <span style='background-color:#87cefa;'>Schmeissen</span> ";
					
			if (seat.getConventionFilter()==1)
				html += " <span style='background-color:#7cfc00;'>Nur Konventionsspieler</span> ";
			else if (seat.getConventionFilter()==2)
				html += " <span style='background-color:#cd5c5c;'>Keine Konventionsspieler</span> ";
			
			if (seat.getMasterName().length() > 0)
				html += " "+seat.getMasterName()+" ist Tischleiter ";
			if (seat.isSilent())
				html += " Stiller Tisch ";
		html += "</div>";
		
		// End row
        html += "</html>";
        
        window.setInfoText(html);
		
	}
	
	/**
	 * Maps a table id to its current row through the model; NONE or an id not in the list leaves
	 * the selection alone. Selecting the row fires valueChanged, which sets selectedTableId and
	 * the info panel again.
	 */
	private void selectRow(int tableId) {
		if (tableId == NONE)
			return;
		
		int row = model.indexOf(tableId);
		if (row == -1)
			return;
		table.setRowSelectionInterval(row, row);
	}
	
	/**
	 * The error is shown twice: in red in the info panel, where it stays until the next update,
	 * and in a modal dialog.
	 */
	private void showError(String msg) {

		String html = "<html>";

		html += "<span style='color:red; font-family:Tahoma; font-size:12px;'>";
		html += msg;
		html += "</span>";

		html += "</html>";

		window.setInfoText(html);

		DokoConsole.getInstance().showMessage(window, msg, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Builds an HTML color from the three components, each padded to two hex digits: Color(135,
	 * 206, 250) gives "#87cefa" and a component of 5 gives "05".
	 */
	private String toHex(Color color) {
	      String hex = "#";
	      if(Integer.toHexString(color.getRed()).length()==1) {
	    	  hex += "0";
	      }
	      hex += Integer.toHexString(color.getRed());
	      if(Integer.toHexString(color.getGreen()).length()==1) {
	    	  hex += "0";
	      }
	      hex += Integer.toHexString(color.getGreen());
	      if(Integer.toHexString(color.getBlue()).length()==1) {
	    	  hex += "0";
	      }
	      hex += Integer.toHexString(color.getBlue());
	      return hex;
	 }

}
