package prip.od.client.dokoclient.league.ticker;

import java.util.Date;

/**
 * AUFGABE : Eine einzelne Nachricht des News-Tickers in der Lounge und am Spiel kapseln.
 * ---------------------------------------------------------------------------------------------------------------------
 * DETAILS : Fuer jede eigene Nachricht muss von dieser Klasse geerbt werden und mindestens
 *           die abstrakte Methode display() ueberschrieben werden. Sie wird zur Darstellung
 *           der Nachricht verwendet.
 */
public abstract class TickerEntry {
/** In einem News-Ticker werden stets Nachrichten angezeigt. Nicht jede Nachricht ist gleich wichtig. */
public static final int PRIORITY_LOW      = 1;

/** In einem News-Ticker werden stets Nachrichten angezeigt. Nicht jede Nachricht ist gleich wichtig. */
public static final int PRIORITY_MEDIUM   = 2;

/** In einem News-Ticker werden stets Nachrichten angezeigt. Nicht jede Nachricht ist gleich wichtig. */
public static final int PRIORITY_HIGH     = 3;

/** In einem News-Ticker werden stets Nachrichten angezeigt. Nicht jede Nachricht ist gleich wichtig. */
public static final int PRIORITY_CRITICAL = 4;

/** Keine Prioritaet. */
public static final int PRIORITY_NONE     = 0;

/** Standard-Anzeigeart. */
public static final int KIND_PLAIN        = 1;

/** Alternative Anzeigeart. */
public static final int KIND_HIGHLIGHT    = 2;

/** Kann gesetzt werden, um einen Eintrag optional hochzustufen. */
private int priority = PRIORITY_LOW;

/** Kann gesetzt werden, um einen Eintrag verfallen zu lassen. */
private Date expiresAt = null;

/** Kann gesetzt werden, um einen Eintrag nur einmal anzeigen zu lassen (Wert 0). */
private int showMode = KIND_PLAIN;

// --- Attribute --------------------------------------------------------------------------------------------------- +
/** Der eigentliche Nachrichtentext. */
private String    text          = null;

/** Zeitpunkt, zu dem die Nachricht erstellt wurde. */
private Date      createdAt      = new Date();

/** Zeitpunkt, zu dem die Nachricht das letzte Mal angezeigt wurde. */
private Date      lastShownAt    = null;

/** Gibt an, wie oft die Nachricht bereits angezeigt wurde. */
int         shownCount     = 0;

// --- Konstruktor ------------------------------------------------------------------------------------------------- +
/** Erzeugt eine neue Instanz der Klasse TickerEntry. */
public TickerEntry ( ) {}

/**
 * Erzeugt eine neue Instanz der Klasse TickerEntry.
 *
 * @param text Nachricht, die im News-Ticker angezeigt werden soll.
 */
public TickerEntry (String text) {
  this.text = text;

  //
  // Immer nur maximal 30 Minuten anzeigen.
  //
  Date now = new Date();
  // Every entry built with text expires 30 minutes after construction. 30*60*1000 = 1,800,000 ms,
  // which fits in an int. Entries built with the no-argument constructor keep expiresAt null and
  // never expire by time.
  this.expiresAt = new Date(now.getTime()+30*60*1000);
  this.showMode = KIND_PLAIN;
}

/**
 * Priorisiert eine Nachricht ggf. hoeher.
 */
public void setPriority(int priority) {
  this.priority = priority;
}

/**
 * Kann gesetzt werden um eine Nachricht nur eine gewisse Zeit zu zeigen.
 */
public void setExpiresAt(Date expiresAt) {
  this.expiresAt = expiresAt;
}

/**
 * Legt die Anzeigeart fest. Beim Wert 0 wird die Nachricht nur einmal gezeigt.
 */
public void setShowMode(int showMode) {
  this.showMode = showMode;
}

/**
 * Vermerkt, dass die Nachricht soeben angezeigt wurde.
 */
void markShown() {
  // lastShownAt feeds the idle-minutes part of computeScore and computeWeight. shownCount feeds
  // their novelty parts and isFinished.
  lastShownAt = new Date();
  shownCount++;
}

/**
 * Gibt zurueck, wie oft die Nachricht bereits angezeigt wurde.
 */
public int getShownCount() {
  return shownCount;
}

/**
 * Fuellt den eigentlichen Text der Nachricht.
 *
 * @param text Nachricht, die im News-Ticker angezeigt werden soll.
 */
public void setText(String text) {
  this.text = text;
}

/**
 * Zur Anzeige des eigentlichen Nachrichtentexts.
 *
 * @return Gibt den Nachrichtentext des Eintrags zurueck.
 */
public String getText() {
  return text;
}

/**
 * Liefert einen Zeitstempel der Form [15:45 Uhr]
 *
 * @return Gibt den Zeitstempel des Zeitpunkts zurueck, zu dem der Eintrag erstellt wurde.
 */
public String getTimestamp() {
  // getHours and getMinutes read createdAt in the JVM default time zone.
  String hours   = String.valueOf(createdAt.getHours());
  String minutes = String.valueOf(createdAt.getMinutes());

  //
  // Bei Minuten unter <10 wird dennoch 2 stellig angezeigt, also z.B. 09
  // Gleiches gilt fuer Stunden.
  //
  if (createdAt.getHours() < 10)
    hours = "0"+hours;

  if (createdAt.getMinutes() < 10)
    minutes = "0"+minutes;

  //
  // Der eigentliche Zeitstempel.
  //
  return "["+hours+":"+minutes+" Uhr]";
}

/**
 * Liefert das Alter dieses Eintrags in Minuten.
 *
 * @return Zurueckgegeben wird das Alter dieses Eintrags, also wie lange die Nachricht bereits existiert.
 */
public long getAgeMinutes() {
  Date    now  = new Date();
  long    diff = now.getTime()-createdAt.getTime();

  // Integer division truncates, so 119 seconds give 1 minute. Age counts from createdAt, which is
  // set at construction and not by setText.
  return diff / 60000L;
}

/**
 * @return Gibt die Priority zurueck.
 */
public int getPriority() {
  return priority;
}

/**
 * Gibt einen Schaetzwert fuer den Score dieser Instanz zurueck.
 */
int computeScore() {
  // From the fifth showing on, the novelty term drops out completely and only recency and chance
  // remain.
  int MAX_SHOW_COUNT  = 5;
  int score           = 0;
  int weightPriority  = 10;

  //
  // RULE #1 : Die Prioritaet bestimmt, wie hoch ein Eintrag im Sinne seiner Wichtigkeit eingestellt wird.
  //           Hohe Prioritaet erzeugt hoeheren Score.
  //
  if (priority==PRIORITY_MEDIUM)
    weightPriority = 12;
  else
    if (priority==PRIORITY_HIGH)
      weightPriority = 14;
    else
      if (priority==PRIORITY_CRITICAL)
        weightPriority = 16;

  //
  // RULE #2 : Die Anzahl der bereits erfolgten Anzeigen beeinflussen den Score im Sinne der Neuheit.
  //           Neuere Eintraege werden hoeher bewertet vor solchen, die bereits mal angezeigt wurden.
  //
  if (shownCount<MAX_SHOW_COUNT)
    score = score + (int)(Math.pow((MAX_SHOW_COUNT-shownCount), 3)*weightPriority);

  //
  // RULE #3 : Je laenger ein Eintrag nicht mehr angezeigt wurde, desto hoeher der Score.
  //           Hierdurch wird regelmaessige Abwechslung erzeugt.
  //
  int MAX_MINUTES = 30;
  int minutes = MAX_MINUTES;

  // A never-shown entry counts as MAX_MINUTES idle, the highest recency value. Idle time is capped
  // at 30 minutes, so longer pauses add nothing more.
  if (lastShownAt!=null)
    minutes = Math.min(MAX_MINUTES, (int)((new Date().getTime()-lastShownAt.getTime())/60000));

  // The recency term is (minutes*5 - 66) * weightPriority, which is negative below 13.2 idle
  // minutes. Example: LOW and never shown gives 5^3*10 = 1250 plus (150-66)*10 = 840, so 2090.
  // HIGH, shown twice and last shown 4 minutes ago gives 27*14 = 378 plus (20-66)*14 = -644, so
  // -266. Scores can therefore be negative.
  score = (int)(score+(minutes*5-(MAX_MINUTES*2.2))*weightPriority);

  //
  // RULE #5 : Mit einer Zufallszahl +-10 Punkte Chaos aufbringen.
  //
  score = (int)(score+(-10+Math.random()*20));

  //
  // Den Score zurueckgeben.
  //
  return score;
}

/**
 * Gibt eine Gewichtung fuer einen Ticker-Eintrag zurueck. Sie steigt mit der Zeit seit der letzten
 * Anzeige und mit der Prioritaet und sinkt mit der Anzahl der bisherigen Anzeigen.
 */
double computeWeight() {
  // The result is idle minutes (capped at 15) times a factor of roughly 0.3 to 1.5. Example:
  // CRITICAL, shown twice, last shown 6 minutes ago gives 1 + 0.5 - 0.2 = 1.3, so about 7.8. An
  // entry shown within the last minute gets 0. PRIORITY_NONE and PRIORITY_MEDIUM both keep the
  // base 1.0.
  double weight = 1.0;

  int MAX_MINUTES = 15;
  int minutes = MAX_MINUTES;

  if (lastShownAt!=null)
    minutes = Math.min(MAX_MINUTES, (int)((new Date().getTime()-lastShownAt.getTime())/60000));

  //
  // RULE #1 : Je hoeher die Prioritaet, desto hoeher die Gewichtung.
  //
  if (priority==PRIORITY_LOW)
    weight = weight - 0.2;
  else
    if (priority==PRIORITY_HIGH)
      weight = weight + 0.2;
    else
      if (priority==PRIORITY_CRITICAL)
        weight = weight + 0.5;

  //
  // RULE #2 : Je oefter ein Eintrag angezeigt wird, desto weniger gewichtig wird er im Angebot.
  //
  weight = weight - Math.min(shownCount*0.10, .5);

  //
  // RULE #3 : Mit einer Zufallszahl +-1% Chaos aufbringen.
  //
  double factor = weight + (-0.01+Math.random()/50.0);
  // The clamp keeps the returned weight from going below zero.
  if (factor<0)
    factor = 0;

  //
  // Den Score zurueckgeben.
  //
  return minutes * factor;
}

/**
 * Gibt zurueck, ob ein Element bereits angezeigt wurde und fertig ist.
 */
boolean isFinished() {
  // showMode 0 ends an entry after its first showing. KIND_PLAIN (1) and KIND_HIGHLIGHT (2) never
  // trigger this, so a plain entry stays until it expires.
  if ((showMode == 0) && (shownCount>0))
    return true;

  Date now = new Date();
  long nowTime = now.getTime();

  // Expiry is strict, so an entry at exactly expiresAt is not yet finished. A null expiresAt never
  // finishes by time.
  if ((expiresAt != null) && (nowTime > expiresAt.getTime()))
    return true;

  return false;
}

/**
 * Fuegt den Eintrag dem GUI als passendes GUI-Element hinzu.
 */
protected abstract void display();
}
