package prip.od.client.dokoclient.league.ticker;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;

import prip.common.core.NumberUtil;
import prip.common.net.event.Event;
import prip.common.net.event.ClientEventListener;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.b.achievements.SeatInfo;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.standings.ticker.IntroEntry;
import prip.od.client.dokoclient.standings.ticker.TipEntry;

/**
 * AUFGABE : Listener, welcher reagiert, wenn neue Spiele absolviert wurden.
 */
class LeagueAnnouncer implements ClientEventListener {
//
//  Zaehler, in dem noch die alte Anzahl gespeichert wird. Ist nur intern, damit nur alle Hunterttausende announced wird.
//
private int lastTotalGames            = -1;
private LeagueClassInfo topKoenigsliga = null;
private LeagueClassInfo topErsteLiga   = null;
private LeagueClassInfo topZweiteLiga  = null;

/**
 * Erzeugt eine neue Instanz der Klasse LeagueAnnouncer.
 */
LeagueAnnouncer(RuleList leagueRules) {
  DokoConsole.getSession().getLeagueService().registerListener(this);

  leagueRules.add(new IntroEntry ());
  // While lastTotalGames is -1, this first call only records the season total and the three
  // leaders and sends no message. Later events are therefore compared against the state at
  // construction.
  checkStandingsChanges();

  // After the intro, each text is added in this order as a normal, non-league TipEntry.
  addRule("Jeder Ligaspieler sollte im Monat 200 Ligaspiele absolvieren, um Abz\u00fcge in der Wertung zu vermeiden.",               leagueRules);
  addRule("Ab dem 201. Ligaspiel erhalten Ligaspieler einen Bonus auf ihre Monatswertung. Vorausgesetzt, sie haben einen positiven Schnitt.",               leagueRules);
  addRule("Auf- und Abstieg zwischen den Ligen findet stets am Ende eines jeden Monats statt.",                                                                leagueRules);
  addRule("Die Ligaauswertung zum Monatsende ist vorl\u00e4ufig. Die endg\u00fcltige Auswertung findet stets am 8. Tag des Folgemonats statt.",                                    leagueRules);
  addRule("Eine Sommersaison in der Liga dauert stets 6 Monate, von April bis September. Eine Wintersaison dauert von Oktober bis M\u00e4rz.",         leagueRules);
  addRule("Ligaspieler k\u00f6nnen pro Saison einen Urlaubsmonat nehmen. Dadurch sind sie abstiegsgesichert, haben jedoch kein Liga-Spielrecht.",         leagueRules);
  addRule("Die Ewige Bestenliste der Ligaspieler ber\u00fccksichtigt stets die vergangenen 24 Monate.",                                     leagueRules);
  addRule("Nutze Dein Aufspielrecht in der Liga! Der g\u00fcnstigste Zeitpunkt einen Tisch zu verlassen ist nach dem Spiel, indem man selber aufspielen durfte.",  leagueRules);
  addRule("Die Liga ist unterteilt in 4 Klassen : Qualifikation, Zweite Liga, Erste Liga und K\u00f6nigsliga. Du beginnst in der Qualifikation und spielst Dich bis zur K\u00f6nigsliga hoch.",       leagueRules);
  addRule("Ligaspieler d\u00fcrfen bis zu 5 Mitspieler auf eine Sperrliste setzen, ein Zusammenspiel an Wettkampftischen ist dann nicht mehr m\u00f6glich.", leagueRules);
  addRule("Die Spielerpaar-Analyse untersucht das Zusammenspiel aller Teilnehmer der Liga und verhindert au\u00dfergew\u00f6hnliche gute sowie schlechte Spielerkombinationen.", leagueRules);
  addRule("Ein Ligaspieler muss nicht unbedingt an der Liga teilnehmen. Spielportal.example bietet Ligaspielern viele weitere Spiel-Angebote.",         leagueRules);
  addRule("Im Listenpokal gilt es genau 8 Listen zu absolvieren. Der Spieler mit der h\u00f6chsten Gesamtpunktzahl gewinnt.",                                leagueRules);
  addRule("In einer Liste werden 24 Spiele am St\u00fcck absolviert, inklusive einem Pflichtsolo.",                                                         leagueRules);
  addRule("Dodge ist eine spannende Alternative! Es werden 100 vorgemischte Spiele absolviert. Wer holt das Beste aus seinem Blatt?",                       leagueRules);
  addRule("Beim Dodge gibt es jeden Monat 200 brandneue, vorgemischte Bl\u00e4tter. Wer holt das Beste aus seinem Blatt?",                                  leagueRules);
  addRule("Du erh\u00e4ltst einen Dodge-Stern, wenn Du den Monat \u00fcber dem Durchschnitt abschliesst. Andernfalls verlierst Du einen Dodge-Stern.",       leagueRules);
  addRule("Das Championsturnier (CT) findet einmal im Monat statt. Die besten Spieler des Vormonats treten gegeneinander an.",                             leagueRules);
  addRule("Beim Championsturnier (CT) spielst Du 2 Listen. Teilnehmen d\u00fcrfen die besten Spieler des Vormonats.",                                       leagueRules);
  addRule("Jeden Sonntag tragen wir ein Knock-Out Turnier aus. Es werden 4 verk\u00fcrzte Listen gespielt. Spieler mit den wenigsten Punkten scheiden aus.",   leagueRules);
  addRule("An Offenen Tischen kann mit diversen Sonderregeln gespielt werden, zum Beispiel ohne Neunen.",                                                 leagueRules);
  addRule("Freunde-Tische d\u00fcrfen von Spielern betreten werden, die auf Deiner Freundesliste stehen.",                                                leagueRules);
  addRule("F\u00fcr jeden Spieler gibt es 184 pers\u00f6nliche Erfolge zu meistern. Schau in deinem Spielerprofil nach, welche Erfolge Du erzielen kannst.", leagueRules);
  addRule("Die mit Abstand meisten Erfolge werden f\u00fcr Erfolge in der SP-Liga vergeben.",                                                              leagueRules);
  addRule("Bronzene Erfolge sind am einfachsten zu erhalten. Silberne Erfolge sind schwieriger und goldene Erfolge gibt es nur f\u00fcr herausragende Leistungen.", leagueRules);
  addRule("Ein BRONZENER Stern an der Spielermarke am Spieltisch steht f\u00fcr jeweils SIEBEN errungene, bronzene Erfolge." , leagueRules);
  addRule("Ein SILBERNER Stern an der Spielermarke am Spieltisch steht f\u00fcr jeweils DREI errungene, silberne Erfolge." , leagueRules);
  addRule("Ein GOLDENER Stern an der Spielermarke am Spieltisch steht f\u00fcr jeweils EINEN errungenen goldenen Erfolg." , leagueRules);
  addRule("Am Spieltisch kannst Du eine markierte Karte ebenfalls spielen, wenn Du sie mit der rechten Maustaste anklickst.", leagueRules);
  addRule("Nachrichten in diesem News-Ticker erscheinen gelb, wenn sie zum ersten Mal gezeigt werden. Wiederholte Nachrichten erscheinen in wei\u00df.", leagueRules);
  addRule("Der News-Ticker in der Lounge informiert \u00fcber aktuelle Ereignisse und gibt n\u00fctzliche Tipps.",                                          leagueRules);
  addRule("Spieler auf der Freundesliste werden in der Tisch\u00fcbersicht gr\u00fcn hinterlegt. Ignorierte Spiele sind rot hinterlegt.",                  leagueRules);
  addRule("Klicke auf einen Mitspieler am Tisch, um mehr \u00fcber diesen Spieler zu erfahren und um weitere Aktionsm\u00f6glichkeiten zu nutzen.",         leagueRules);
  addRule("Die Einstellungen f\u00fcr das rote und gelbe K-Symbol k\u00f6nnen unter 'Konsolenmen\u00fc -> Einstellungen' vorgenommen werden.",             leagueRules);
  addRule("Du kannst Deine letzte Karte automatisch legen lassen. W\u00e4hle im 'Konsolenmen\u00fc -> Einstellungen' die entsprechende Option.",         leagueRules);
  addRule("Du kannst Dir Deine Karten schnell austeilen lassen. W\u00e4hle im 'Konsolenmen\u00fc -> Einstellungen' die entsprechende Option.",           leagueRules);
  addRule("M\u00f6chtest Du wissen, was die Symbole neben den Spielernamen am Tisch bedeuten? Klick einfach darauf und Du siehst eine Erkl\u00e4rung.",   leagueRules);
  addRule("Du findest Herausforderungen in der Liga, beim Dodge, beim Listenpokal, den Turniere sowie an Offenen Tischen.",                               leagueRules);
  addRule("Doppelkopf-Wissen.de : Das umfangreiche Doppelkopf-Nachschlagewerk im Internet. Perfektioniere Dein Spiel oder gestalte mit!",                  leagueRules);
  addRule("Unser neuer HTML5-Spielclient : http://www.spielportal.example/spiel",                                                                        leagueRules);
  addRule("Du kannst Spielzeit bei Spielportal auch verschenken, zusammen mit einer pers\u00f6nlichen Gru\u00dfbotschaft.",   leagueRules);
  addRule("Mit dem ReplayView Spielebetrachter k\u00f6nnen Spiele Stich-f\u00fcr-Stich analysiert werden.",  leagueRules);
  addRule("Anspruchsvolles Doppelkopf bei Spielportal.example seit 2004. Daddeln kann ich woanders!",  leagueRules);
  addRule("Am 10. Februar 2021 feiert Spielportal.example sein 17-j\u00e4hriges Jubil\u00e4um!",  leagueRules);
}

/**
 * Fuegt einen hervorgehobenen Eintrag der Liste hinzu.
 */
private void addHighlightRule(String rule, RuleList ruleList) {
  ruleList.add(new TipEntry(true, rule));
}

/**
 * Fuegt einen normalen Eintrag der Liste hinzu.
 */
private void addRule(String rule, RuleList ruleList) {
  ruleList.add(new TipEntry(false, rule));
}

/**
 * Meldet Ligaspieler, die soeben ihr erstes Saisonspiel absolviert haben.
 */
private void announceNewLeaguePlayers(String gameInfo[]) {

  //
  // ACHTUNG : In den ersten beiden Tagen des Monats werden keine solchen Meldungen ausgegeben.
  //
  if (new Date().getDate() <= 2)
    return;

  // gameInfo holds four players as name/points pairs, with the name at 2*i and the points at
  // 2*i+1, so it needs at least eight elements. Players unknown to the league service are skipped.
  // Days 1 and 2 of the month, read in the default time zone, send nothing.
  for (int i = 0; i < 4; i++) {
    String playerName = gameInfo[i * 2];
    LeagueClassInfo newLeaguePlayer = DokoConsole.getSession().getLeagueService().findMember(playerName);

    if (newLeaguePlayer != null) {
      String augmentedName = newLeaguePlayer.getName();

      // Only exactly one season game triggers this. The entry keeps PRIORITY_LOW, and
      // LeagueNewsEntry forwards it to the game table by matching this text, so the wording must
      // not change.
      if (newLeaguePlayer.getSeasonGames() == 1) {
        //
        // Es handelt sich um das erste Saisonspiel dieses Spielers.
        //
        String leaguePlayerMsg = augmentedName + " hat soeben ihr/sein erstes Saisonspiel absolviert! Willkommen in der Liga und Gut Blatt, " + augmentedName;

        LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
        DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
      }
    }
  }
}

/**
 * Meldet Ligaspieler, die soeben ihr erstes Monatsspiel absolviert haben.
 */
private void announceMonthlyLeaguePlayers(String gameInfo[]) {

  //
  // ACHTUNG : In den ersten beiden Tagen des Monats werden keine solchen Meldungen ausgegeben.
  //
  if (new Date().getDate() <= 2)
    return;

  // Same pair layout and same first-two-days rule as announceNewLeaguePlayers.
  for (int i = 0; i < 4; i++) {
    String playerName = gameInfo[i * 2];
    LeagueClassInfo newLeaguePlayer = DokoConsole.getSession().getLeagueService().findMember(playerName);

    if (newLeaguePlayer != null) {
      String augmentedName = newLeaguePlayer.getName();

      //
      // Es ist erforderlich zu ueberpruefen, ob es sich bereits um den allerersten Spieltag dieses Spielers in
      // dieser Saison handelt. Dann erhaelt der Spieler die "normale" Saison-Willkommensmeldung und keine zweite
      // nachtraegliche Meldung, dass es das erste Monatsspiel war.
      //
      if ((newLeaguePlayer.getMonthGames() == 1) && (newLeaguePlayer.getSeasonGames()!=1)) { /* <- important */
        String leaguePlayerMsg = augmentedName + " hat soeben ihr/sein erstes Monatsspiel absolviert! Willkommen zur\u00fcck und Gut Blatt, " + augmentedName;

        LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
        DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
      }
    }
  }
}

/**
 * Veroeffentlicht gewonnene Soli ab 21 Punkten.
 */
private void announceSoloWinners(String gameInfo[]) {

  for (int i = 0; i < 4; i++) {
    String playerName = gameInfo[i * 2];
    LeagueClassInfo newLeaguePlayer = DokoConsole.getSession().getLeagueService().findMember(playerName);

    if (newLeaguePlayer != null) {
      String augmentedName = newLeaguePlayer.getName();
      // parseInt runs only for players found in the league service. A non-numeric points value
      // throws NumberFormatException and ends the whole onEvent call.
      int points = Integer.parseInt(gameInfo[1 + 2 * i]);

      if  (points >= 21) {
        String message = augmentedName + " hat in einem Ligaspiel ein Solo gewonnen und " + Integer.parseInt(gameInfo[1 + 2 * i]) + " Punkte erhalten. Gl\u00fcckwunsch!";
        LeagueNewsEntry newsEntry = new LeagueNewsEntry(message);
        DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
      }
    }
  }
}

/**
 * Meldet, wenn Spieler ihre monatlichen Pflichtspiele absolviert haben.
 */
private void announceMonthlyQuota(String gameInfo[]) {

  for (int i = 0; i < 4; i++) {
    String playerName = gameInfo[i * 2];
    LeagueClassInfo newLeaguePlayer = DokoConsole.getSession().getLeagueService().findMember(playerName);

    if (newLeaguePlayer != null) {
      String augmentedName = newLeaguePlayer.getName();

      // Only the event in which the month count equals exactly 200 triggers a quota message.
      if (newLeaguePlayer.getMonthGames() == 200) {
        int completedPlayers = DokoConsole.getSession().getLeagueService().getPlayersReachedQuota(200);

        // The count from getPlayersReachedQuota(200) decides the message. A count of 1 gives the
        // first-player message with HIGH priority. Multiples of 100 (100, 200, ...) give a MEDIUM
        // message. All other counts send nothing.
        if (completedPlayers == 1) {
          //
          // RULE #1 : Sonderbehandlung, wenn es der erste Spieler ist, der sein Soll erfuellt hat.
          //           Dann wird angegeben, wie viele Stunden des Monats dafuer vergangen sind.
          //
          Date now         = new Date();
          int  dayInMonth  = now.getDate();
          int  hourInDay   = now.getHours();
          // Hours since the start of the month in the default time zone. Example: day 3 at 14
          // o'clock gives 14 + 2*24 = 62.
          int  hoursInMonth = hourInDay+(dayInMonth-1)*24;

          String leaguePlayerMsg = "Nach "+String.valueOf(hoursInMonth)+" Stunden absolvierte "+augmentedName+" als erster Spieler in diesem Monat seine "+String.valueOf(200)+" Pflichtspiele.";
          LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
          newsEntry.setPriority(TickerEntry.PRIORITY_HIGH);
          DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);

        } else {
          //
          // RULE #2 : Bei jedem hundertsten Spieler, der seine Pflichtspiele erfuellt hat, eine Meldung ausgeben.
          //
          if ((completedPlayers % 100) == 0) {
            String message = augmentedName+" hat soeben die geforderten "+String.valueOf(200)+" Pflichtspiele absolviert. Damit haben in diesem Monat bereits "+String.valueOf(completedPlayers)+" Spieler ihre Pflichtspiele komplettiert.";

            LeagueNewsEntry newsEntry = new LeagueNewsEntry(message);
            newsEntry.setPriority(TickerEntry.PRIORITY_MEDIUM);
            DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
          }
        }
      }
    }
  }
}

/**
 * Prueft, ob eine neue Marke von Saisonspielen erreicht wurde und ob in einer Liga ein Fuehrungswechsel erfolgt ist.
 * Pro Liga kann maximal eine Nachricht erfolgen.
 */
private void checkStandingsChanges() {
  PlayerDirectory leagueSrv = DokoConsole.getSession().getLeagueService();

  //
  // Neuinitialisierung beim Erstaufruf noetig.
  //
  if (lastTotalGames == -1) {
    // This branch replaces the -1 marker with the service total, so it runs only once unless
    // getSeasonGameTotal itself returns -1.
    lastTotalGames  = leagueSrv.getSeasonGameTotal();
    topKoenigsliga  = leader(20);
    topErsteLiga    = leader(19);
    topZweiteLiga   = leader(18);
    return;
  }

  //
  // Ueberpruefen, ob ein Hunderttausender ueberschritten wurde, z.B. von <100000 auf >=100000
  //
  int curTotalGames = leagueSrv.getSeasonGameTotal();

  //
  // RULE #1 : Jedes Hunterttausend veroeffentlichen.
  //
  final int HUNDRED_THOUSAND = 100000;
  // Integer division detects a crossed boundary. Example: 199,950 to 200,030 gives 1 versus 2 and
  // announces 200000. If several boundaries are crossed between two events, only one message for
  // the highest mark is sent. A total that drops (a new season) announces nothing.
  if  ((lastTotalGames / HUNDRED_THOUSAND) < (curTotalGames / HUNDRED_THOUSAND) && (curTotalGames!=0) ) {
    int curHunds = curTotalGames / HUNDRED_THOUSAND;
    String leaguePlayerMsg = "Soeben wurde die Marke von "+NumberUtil.format((curHunds*HUNDRED_THOUSAND))+" Saisonspielen in der Liga erreicht!";

    LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
    newsEntry.setPriority(TickerEntry.PRIORITY_MEDIUM);
    DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
  }

  //
  // Den neuen Stand speichern.
  //
  lastTotalGames = curTotalGames;

  //
  // RULE #2 : Ueberpruefen, ob ein Wechsel an der Spitze des Klassements der K-Liga eingetreten ist.
  //
  SeatInfo koenigslige = leagueSrv.getStandings().getLeader(20);
  // A change counts only if both leaders are known and the new one has at least 150 games. Names
  // compare ignoring case, so a difference in case alone is no change. The argument passed to
  // getLeader must match the one used in the initialisation for the same field.
  if  ( (topKoenigsliga!=null) && (koenigslige!=null) && (koenigslige.getGames()>=150) ) {
    //
    // Eventuell ist es jetzt ein anderer Spieler an der Spitze.
    //
    if (!koenigslige.getName().equalsIgnoreCase(topKoenigsliga.getName())) {
      String leaguePlayerMsg = koenigslige.getName()+" hat sich in der Tabelle der K\u00f6nigsliga an "+topKoenigsliga.getName()+
                                " vorbeigeschoben und ist aktuell der neue Spitzenreiter auf Platz 1 "+koenigslige.getRank()+".";
      LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
      newsEntry.setPriority(TickerEntry.PRIORITY_HIGH);
      DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
    }
  }
  // The stored leader is replaced on every call, whether or not a message was sent, so each change
  // is reported once. A null leader on one call means no comparison on the next.
  topKoenigsliga = leader(20);

  //
  // RULE #3 : Ueberpruefen, ob ein Wechsel an der Spitze des Klassements der 1. Liga eingetreten ist.
  //
  SeatInfo erste = leagueSrv.getStandings().getLeader(19);
  // Same conditions as the Koenigsliga check above; only the message differs.
  if  ( (topErsteLiga!=null) && (erste!=null) && (erste.getGames()>=150) ) {
    //
    // Eventuell ist es jetzt ein anderer Spieler an der Spitze.
    //
    if (!erste.getName().equalsIgnoreCase(topErsteLiga.getName())) {
      String leaguePlayerMsg = erste.getName()+" ist neuer, momentaner Spitzenreiter in der Ersten Liga "+erste.getRank()+". "+topErsteLiga.getName()+" wurde damit auf den zweiten Platz verwiesen.";
      LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
      newsEntry.setPriority(TickerEntry.PRIORITY_HIGH);
      DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
    }
  }
  topErsteLiga = leader(19);

  //
  // RULE #4 : Ueberpruefen, ob ein Wechsel an der Spitze des Klassements der 2. Liga eingetreten ist.
  //
  SeatInfo zweite = leagueSrv.getStandings().getLeader(18);
  // Same conditions as the checks above; this one uses MEDIUM priority.
  if  ( (topZweiteLiga!=null) && (zweite!=null) && (zweite.getGames()>=150) ) {
    //
    // Eventuell ist es jetzt ein anderer Spieler an der Spitze.
    //
    if (!zweite.getName().equalsIgnoreCase(topZweiteLiga.getName())) {
      String leaguePlayerMsg = "Neue Spitzenposition in der Zweiten Liga! "+zweite.getName()+" hat "+topZweiteLiga.getName()+" von Platz 1 der Tabelle verdr\u00e4ngt."+zweite.getRank();
      LeagueNewsEntry newsEntry = new LeagueNewsEntry(leaguePlayerMsg);
      newsEntry.setPriority(TickerEntry.PRIORITY_MEDIUM);
      DokoConsole.getInstance().getLobbyPanel().getTickerQueue().add(newsEntry);
    }
  }
  topZweiteLiga = leader(18);
}

/**
 * The league player on seat 1 of the class, or null. The seat stays the same object when another
 * player takes it, so the player is what is kept as the leader.
 */
private LeagueClassInfo leader(int classId) {
  SeatInfo seat = DokoConsole.getSession().getLeagueService().getStandings().getLeader(classId);
  return seat == null ? null : DokoConsole.getSession().getLeagueService().getClassInfo(seat.getPlayerName());
}

/**
 * Dieser Listener wird stets ueber bestimmte Liga-Ereignisse informiert.
 *
 * @param prevEvent     Weiteres Ereignisobjekt, wird hier nicht ausgewertet.
 * @param event         Das Ereignis, dessen Typ ausgewertet wird.
 * @param eventSubType  Kennt eine konkrete Ereignisunterart.
 * @param gameInfo      Enthaelt die eigentlichen Daten der Mitteilung.
 */
@Override
public void onEvent(Event prevEvent, Event event, int eventSubType, String gameInfo[]) {
  //
  // Meldungen werden nur fuer die Liga ausgegeben.
  //

  //
  // PART #1 : Sobald Spiele absolviert wurden, werden die beteiligten Spieler angekuendigt.
  //
  if (event.getEventType() == 21) {

    //
    // Nur Meldungen absenden, wenn ein Ligaspiel absolviert wurde.
    //
    if (eventSubType == 5) {
      // The two welcome checks exclude each other through getSeasonGames, so a player gets at most
      // one welcome per event. Standings are compared once per league game event, after the
      // per-player announcements.
      announceNewLeaguePlayers(gameInfo);
      announceMonthlyLeaguePlayers(gameInfo);
      announceMonthlyQuota(gameInfo);
      announceSoloWinners(gameInfo);
      checkStandingsChanges();
    }
  }

  //
  // PART #2 : Meldungen zum Liga-Status anzeigen.
  //
  if ( (event.getEventType() == 21) && (eventSubType == -1) && (Integer.parseInt(gameInfo[0]) == 3) ) {
    //
    // RULE #1 : Den aktuellen Status der Liga abfragen und passend beschreiben.
    //
    int status = DokoConsole.getSession().getLeagueService().getAnnouncementStatus();

    // gameInfo[0] is parsed only after the type and subtype tests pass, because && short-circuits.
    // Status values other than -1, -2, 0 and 1 leave textMsg empty, and the empty text is still
    // passed on.
    String textMsg = "";
    if (status==-1)
      textMsg = "Eine Liga-Auswertung findet statt. Ligaspiele sind zur Zeit nicht freigegeben.";
    else
      if (status==-2)
        textMsg = "Der Server wird in K\u00fcrze heruntergefahren. Neue Ligaspiele sind nicht mehr freigegeben.";
      else
        if (status==0)
          textMsg = "Ligaspiele sind zur Zeit nicht freigegeben.";
        else
          if (status==1)
            textMsg = "Ligaspiele sind erneut freigegeben.";

    //
    // Die Meldung ggf. auch im Ticker am Spieltisch zeigen.
    //
    if ( (DokoConsole.getInstance().getGameList()!=null) && (DokoConsole.getInstance().getGameList().getTicker()!=null) ) {
      // The game table ticker gets the status only when a game list with a ticker exists and the
      // server role is 4. The lounge message below is shown in every case.
      if (DokoConsole.getSession().getServerInfo().getRole() == 4) {
        DokoConsole.getInstance().getGameList().getTicker().addEntry(textMsg);
      }
    }

    //
    // Separater Balken der Lounge anzeigen.
    //
    DokoConsole.getInstance().getLobbyPanel().appendChatLine(textMsg, Color.orange, 13, Font.BOLD, "Arial");
  }
}

}
