package prip.od.client.dokoclient.league.ticker;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import prip.base.util.gui.StyledTextPanel;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.standings.StandingsPanel;
import prip.od.client.dokoclient.standings.ticker.TickerPanel;

/**
 * AUFGABE : Ticker-Nachricht ueber Ereignisse in der Liga. Zum Beispiel, wenn ein Ligaspieler neu dabei ist.
 * ---------------------------------------------------------------------------------------------------------------------
 * DETAILS : Kapselt eine Neuigkeit ueber Ereignisse in der Liga.
 */
class LeagueNewsEntry extends TickerEntry {
/**
 * Erzeugt eine neue Instanz der Klasse LeagueNewsEntry.
 *
 * @param text Nachricht, die im News-Ticker angezeigt werden soll.
 */
LeagueNewsEntry(String text) {
  // Only the no-argument TickerEntry constructor runs here. expiresAt therefore stays null and
  // showMode stays KIND_PLAIN, so these entries never finish through isFinished unless
  // setExpiresAt or setShowMode is called.
  super.setText(text);   //NO PMD
}

/**
 * Erzeugt ein GUI-Element, welches die Nachricht darstellt.
 */
@Override
protected void display() {

  // --- 1) Eine Nachricht an den Spieltisch senden, falls wichtig ---------------------------------------------- +
  if ( (DokoConsole.getInstance().getGameList()!=null) && (DokoConsole.getInstance().getGameList().getTicker()!=null) ) {

    // --- 1.1) Wichtige Nachrichten werden beim ersten Anzeigen auch am Spieltisch gemeldet. ---------------------
    if ( (super.getPriority() >= TickerEntry.PRIORITY_MEDIUM) && (super.getShownCount()==0) ) {
      // display never increments shownCount, so every test for 0 in this method reads the count
      // from before this showing.
      DokoConsole.getInstance().getGameList().getTicker().addEntry("Neu im News-Ticker : "+super.getText());
    }

    // --- 1.2) Ansonsten kann man eventuell auch informiert werden, falls es die erste Ligarunde in dieser Saison ist. ---
    else if  (
           (DokoConsole.getInstance().getGameList()!=null)
        && (DokoConsole.getInstance().getGameList().getTicker()!=null)
        && (DokoConsole.getInstance().getGameList().getSeasonGameCount() == 1)
        && (super.getShownCount()==0)
        && (super.getText().indexOf("hat soeben ihr/sein erstes Saisonspiel absolviert!")!=-1)
    ) {
      // Welcome entries from LeagueAnnouncer keep PRIORITY_LOW, so step 1.1 skips them and this
      // text match is what forwards them. The phrase must stay identical to the one built in
      // announceNewLeaguePlayers. An entry that matches 1.1 as well is added only once.
      DokoConsole.getInstance().getGameList().getTicker().addEntry("Neu im News-Ticker : "+super.getText());
    }
  }

  // --- 2) Nachricht im Ticker ausgeben ----------------------------------------------------------------------- +
  TickerPanel newsPanel = DokoConsole.getInstance().getLobbyPanel().getNewsPanel();

  //
  //  Eine Nachricht gleich im Neue-Nachrichten-Rahmen anzeigen, falls diese neu ist.
  //  Ansonsten mit Altersangabe im Live-Ticker anzeigen.
  //
  if (super.getShownCount()==0) {

    //
    // -- 2.1) Einfache Bannermeldung anzeigen. -----------------------------------------------------------------
    //
    TickerPanel.FlashScene resetItem = newsPanel.new FlashScene();
    // Items are queued as reset, banner, text in this order. The single newsPanel.runLoop() at the
    // end serves both branches.
    newsPanel.enqueue(resetItem);

    TickerPanel.MessageScene bannerItem = newsPanel.new MessageScene();
    bannerItem.durationMs    = 1000;
    bannerItem.headline      = "NEUE MELDUNG";
    bannerItem.headlineColor = Color.yellow;
    bannerItem.subline       = "Frisch aus dem News-Ticker";
    newsPanel.enqueue(bannerItem);

    TickerPanel.ScrollScene textItem  = newsPanel.new ScrollScene();
    textItem.text                      = super.getTimestamp()+" "+super.getText();
    textItem.textColor                 = StandingsPanel.colorGold;
    newsPanel.enqueue(textItem);

  } else {

    //
    // -- 2.2) Das Alter der Nachricht angeben, z.B. "Vor einer Minute". ---------------------------------------
    //
    Font bannerFont = new Font("Arial", Font.BOLD, 12);
    TickerPanel.HeaderScene labelItem = newsPanel.new HeaderScene();
    long minutesAgo = super.getAgeMinutes();

    // Example: an entry created 125 seconds ago gives 2 and the header "Vor 2 Minuten".
    if (minutesAgo==0)
      labelItem.title = new JLabel("Gerade eben im Live-Ticker:");
    else
      if (minutesAgo==1)
        labelItem.title = new JLabel("Vor einer Minute im Live-Ticker:");
      else
        if (minutesAgo > 1)
          labelItem.title = new JLabel("Vor "+minutesAgo+" Minuten im Live-Ticker:");

    labelItem.title.setFont(bannerFont);
    labelItem.title.setForeground(Color.orange);

    labelItem.body   = new StyledTextPanel();
    labelItem.body.setBackgroundColor(Color.black);
    labelItem.body.append(super.getText(), 12, Color.white, Font.BOLD, "Arial");

    newsPanel.enqueue(labelItem);
  }

  newsPanel.runLoop();
}
}
