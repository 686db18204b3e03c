package prip.od.client.dokoclient.league.ticker;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import prip.lib.core.gui.StyledTextPanel;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.league.OnlinePlayersList;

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
void display() {

  // --- 1) Eine Nachricht an den Spieltisch senden, falls wichtig ---------------------------------------------- +
  if ( (DokoConsole.getInstance().getGameView()!=null) && (DokoConsole.getInstance().getGameView().getTicker()!=null) ) {

    // --- 1.1) Wichtige Nachrichten werden beim ersten Anzeigen auch am Spieltisch gemeldet. ---------------------
    if ( (super.getPriority() >= TickerEntry.PRIORITY_MEDIUM) && (super.getShownCount()==0) ) {
      // display never increments shownCount, so every test for 0 in this method reads the count
      // from before this showing.
      DokoConsole.getInstance().getGameView().getTicker().addEntry("Neu im News-Ticker : "+super.getText());
    }

    // --- 1.2) Ansonsten kann man eventuell auch informiert werden, falls es die erste Ligarunde in dieser Saison ist. ---
    if  (
           (DokoConsole.getInstance().getGameView()!=null)
        && (DokoConsole.getInstance().getGameView().getTicker()!=null)
        && (DokoConsole.getInstance().getGameView().getSeasonGameCount() == 1)
        && (super.getShownCount()==0)
        && (super.getText().indexOf("hat soeben ihr/sein erstes Saisonspiel absolviert!")!=-1)
    ) {
      // Welcome entries from LeagueAnnouncer keep PRIORITY_LOW, so step 1.1 skips them and this
      // text match is what forwards them. The phrase must stay identical to the one built in
      // announceNewLeaguePlayers. An entry that matches both 1.1 and 1.2 is added to the game
      // table ticker twice.
      DokoConsole.getInstance().getGameView().getTicker().addEntry("Neu im News-Ticker : "+super.getText());
    }
  }

  // --- 2) Nachricht im Ticker ausgeben ----------------------------------------------------------------------- +
  NewsPanel newsPanel = DokoConsole.getInstance().getTableView().getNewsPanel();

  //
  //  Eine Nachricht gleich im Neue-Nachrichten-Rahmen anzeigen, falls diese neu ist.
  //  Ansonsten mit Altersangabe im Live-Ticker anzeigen.
  //
  if (super.getShownCount()==0) {

    //
    // -- 2.1) Einfache Bannermeldung anzeigen. -----------------------------------------------------------------
    //
    NewsPanel.TickerResetItem resetItem = newsPanel.new TickerResetItem();
    // Items are queued as reset, banner, text in this order. The single newsPanel.update() at the
    // end serves both branches.
    newsPanel.addItem(resetItem);

    NewsPanel.TickerBannerItem bannerItem = newsPanel.new TickerBannerItem();
    bannerItem.durationMs = 1000;
    bannerItem.title      = "NEUE MELDUNG";
    bannerItem.color      = Color.yellow;
    bannerItem.subtitle   = "Frisch aus dem News-Ticker";
    newsPanel.addItem(bannerItem);

    NewsPanel.TickerTextItem textItem  = newsPanel.new TickerTextItem();
    textItem.text                      = super.getTimestamp()+" "+super.getText();
    textItem.style                     = OnlinePlayersList.TICKER_STYLE;
    newsPanel.addItem(textItem);

  } else {

    //
    // -- 2.2) Das Alter der Nachricht angeben, z.B. "Vor einer Minute". ---------------------------------------
    //
    Font bannerFont = new Font("Arial", Font.BOLD, 12);
    NewsPanel.TickerLabelItem labelItem = newsPanel.new TickerLabelItem();
    long minutesAgo = super.getAgeMinutes();

    // Example: an entry created 125 seconds ago gives 2 and the header "Vor 2 Minuten".
    if (minutesAgo==0)
      labelItem.headerLabel = new JLabel("Gerade eben im Live-Ticker:");
    else
      if (minutesAgo==1)
        labelItem.headerLabel = new JLabel("Vor einer Minute im Live-Ticker:");
      else
        if (minutesAgo > 1)
          labelItem.headerLabel = new JLabel("Vor "+minutesAgo+" Minuten im Live-Ticker:");

    labelItem.headerLabel.setFont(bannerFont);
    labelItem.headerLabel.setForeground(Color.orange);

    labelItem.textPanel   = new StyledTextPanel();
    labelItem.textPanel.setBackgroundColor(Color.black);
    labelItem.textPanel.appendText(super.getText(), 12, Color.white, 1, "Arial");

    newsPanel.addItem(labelItem);
  }

  newsPanel.update();
}
}
