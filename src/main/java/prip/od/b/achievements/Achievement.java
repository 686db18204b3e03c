/*
 * Tracks one player's progress toward eight achievement tiers of four levels each, kept in 13
 * numbered slots of the Event base. Each slot has a different meaning depending on the tier and
 * level: the same slot is a win count in one level, a bit string or name list in another, and a
 * 0/1 flag in a third. getDescription returns the fixed German goal text, getProgressText turns
 * the current slot values into HTML fragments, and isCompleted tests the goal on the same slots.
 * isFullyCompleted and countCompleted loop isCompleted over levels 1 to 4. handleCall ids 0, 1 and
 * 4 move between levels and clear slots first, and several checks also read total games or balance
 * from the GameContext returned by getRoot.
 */
package prip.od.b.achievements;

import prip.common.core.NumberUtil;
import prip.common.net.event.Event;

public class Achievement extends Event {
	/**
	 * Matches the eight tiers that getTitle, getDescription and getProgressText know (1 to 8).
	 */
	public static final int ACHIEVEMENT_COUNT = 8;
	/**
	 * Holds eight values, one for each of the ACHIEVEMENT_COUNT tiers.
	 */
	public static final int[] THRESHOLDS	= { 20, 40, 80, 150, 500, 800, 2400, 5000 };
	
	/**
	 * Slot indices. The names fit the tier 1 meanings only. Other levels reuse the same slots for
	 * other data: for example, WINS holds the number of calls in tier 6 level 1 and the table
	 * bonus in tier 8 level 1.
	 */
	public static final int LEVEL				= 0;
	public static final int GAME_COUNT			= 1;
	public static final int WINS				= 2;
	public static final int RE_PLAYS			= 3;
	public static final int KONTRA_PLAYS		= 4;
	public static final int BEST_SCORE			= 5;
	public static final int TRICKS				= 6;
	public static final int WEDDING_STREAK		= 7;
	/**
	 * Slot 8 is read as a 0/1 completion flag in tier 5 level 2 and tier 8 level 2, and as an
	 * amount earned from other players in tier 6 level 3.
	 */
	public static final int BONUS_FLAG_8		= 8;
	public static final int FLAG_9				= 9;
	public static final int SLOT_10				= 10;
	public static final int SLOT_11				= 11;
	/**
	 * Slot 12 lies outside slots 2 to 11, which advanceLevel and startLevel clear, and
	 * setupLevelSlots never touches it. It is written by handleCall id 2 and by setStakeBracket.
	 */
	public static final int STAKE_BRACKET		= 12;
	
	
	public static final int STATUS_NONE			= 0;
	public static final int STATUS_ONGOING		= 1;
	public static final int STATUS_ACHIEVED		= 2;
	public static final int STATUS_FAILED		= 3;
	public static final int STATUS_EXPIRED		= 4;

	
	public Achievement() {
		// Creates 13 slots, indices 0 to STAKE_BRACKET. LEVEL starts at 1, the first tier known to
		// getDescription, getProgressText and isCompleted.
		super(13, 0);
		setLong(LEVEL, 1);
	}
	
	/**
	 * Has only two results: 5 for any index up to and including the cutoff (negative indices
	 * included) and 4 for any index above it.
	 */
	public static int tierFor(int index) {
		if (index <= 111450) return 5;
		return 4;
	}
	
	public int getLevel() {
		return getInt(LEVEL);
	}
	
	public int getStakeBracket() {
		return getInt(STAKE_BRACKET);
	}
	
	public void resetLevel() {
		resetInt(LEVEL);
	}

	/**
	 * Moves to the next tier. It resets the tier's game count and clears slots 2 to 11 (n + 2 for
	 * n = 0..9). STAKE_BRACKET in slot 12 is kept.
	 */
	private void advanceLevel() {
		// Reads the current value and writes it back plus one. Tier 8 is not capped, so a further
		// call gives 9, which getDescription and isCompleted do not know.
		setInt(LEVEL, getInt(LEVEL) + 1);
		setLong(GAME_COUNT, 0);
		// Covers slots 2 to 11 inclusive.
		for (int n = 0; n < 10; n++) {
			setString(n + 2, "");
		}
	}

	public void setWins(int wins) {
		setIntValue(WINS, wins);
	}
	
	private void storeStakeBracket(int bracket) {
		setInt(STAKE_BRACKET, bracket);
	}
	
	public void resetRePlays() {
		resetInt(RE_PLAYS);
	}

	public void setKontraPlays(int count) {
		setIntValue(KONTRA_PLAYS, count);
	}
	
	/**
	 * Does the same work as advanceLevel, but jumps to a given level instead of the next one.
	 * handleCall id 4 calls it with a parsed parameter.
	 */
	private void startLevel(int level) {
		setInt(LEVEL, level);
		setLong(GAME_COUNT, 0);
		for (int n = 0; n < 10; n++) {
			setString(n + 2, "");
		}
	}
	
	/**
	 * Any tier and level pair outside 1..8 by 1..4 gives an empty string. The text depends only on
	 * the arguments and never on the stored slots, which is why the method is static.
	 */
	public static String getDescription(int tier, int level) {
		if (tier == 1 && level == 1) return "Gewinne 5 Spiele";
		if (tier == 1 && level == 2) return "Spiele 5 mal in der Re Partei und 5 mal in der Kontra Partei";
		if (tier == 1 && level == 3) return "Erhalte mindestens 6 Pluspunkte in einem einzigen Spiel";
		if (tier == 1 && level == 4) return "Sammle insgesamt 30 Stiche";
		
		if (tier == 2 && level == 1) return "Gewinne 3 mal ein Spiel, in welchem Du mindestens eine Ansage machst";
		if (tier == 2 && level == 2) return "Gewinne 3 Spiele in Folge";
		if (tier == 2 && level == 3) return "Sammle insgesamt 5 Punkte durch Fuchsfang, Doppelkopf oder Karlchen im Letzten";
		if (tier == 2 && level == 4) return "Erreiche und halte einen Kontostand von mindestens OD$3,50";

		if (tier == 3 && level == 1) return "Gewinne 2 mal Dein Solo, oder gewinne gegen 2 Soli Deiner Gegner";
		if (tier == 3 && level == 2) return "Gewinne 7 von 10 Spielen, in denen 2 Spieler der Re Partei angeh\u00f6ren";
		if (tier == 3 && level == 3) return "Absolviere 10 Normalspiele, in denen Du mindestens 6 Tr\u00fcmpfe auf der Hand h\u00e4lst";
		if (tier == 3 && level == 4) return "Absolviere 10 Spiele mit einem Kontostand von mindestens OD$8,00";
		
		if (tier == 4 && level == 1) return "Erspiele mindestens 9 Punkte als Solospieler";
		if (tier == 4 && level == 2) return "Gewinne ein mindestens 'Keine 90' abgesagtes Spiel gegen 6 verschiedene Spieler";
		if (tier == 4 && level == 3) return "Absolviere in Folge 5 Normalspiele, in denen Du in derselben Partei spielst";
		if (tier == 4 && level == 4) return "Erspiele OD$18 und qualifiziere dich damit f\u00fcr Spiele um OD$0,30 pro Punkt";
		
		if (tier == 5 && level == 1) return "Absolviere mindestens 100 Spiele mit einer Gewinnquote von 47%";
		if (tier == 5 && level == 2) return "Erreiche dabei eine Solowertung von 7 Punkte auf 100 Spiele";
		if (tier == 5 && level == 3) return "Gewinne dabei 70% der Spiele, in denen Du eine Ansage oder Absage machst";
		if (tier == 5 && level == 4) return "Beende 15 Spiele in Folge mit einem Kontostand von mindestens OD$40,00 *";
		
		if (tier == 6 && level == 1) return "Absolviere genau 200 Spiele, mache dabei mindestens 40 Ansagen und gewinne 65% davon";
		if (tier == 6 && level == 2) return "Gewinne in diesen 200 Spielen mindestens 2 Soli, verliere jedoch h\u00f6chstens ein Solo";
		if (tier == 6 && level == 3) return "Verbessere Deinen Kontostand in diesen 200 Spielen um mindestens OD$30";
		if (tier == 6 && level == 4) return "Live gibt es das nicht! Erlebe 3 Hochzeiten in Folge *";
		
		if (tier == 7 && level == 1) return "Absolviere mindestens 200 Spiele mit einer Gewinnquote von 50,1%";
		if (tier == 7 && level == 2) return "Erreiche dabei eine Solowertung von 9 Punkte auf 100 Spiele";
		if (tier == 7 && level == 3) return "Gewinne 6 Spiele in Folge an 'Ab OD$120' oder 'Ab OD$600' Tischen *";
		if (tier == 7 && level == 4) return "Verdiene in 10 aufeinanderfolgenden Spielen mindestens OD$60 *";
		
		if (tier == 8 && level == 1) return "Gewinne in mind. 300 Spielen mehr Spielgeld als durch den Tischbonus";
		if (tier == 8 && level == 2) return "Deiner Partei d\u00fcrfen dabei max. 2 Pkt pro Spiel durch unterlassene Ansagen entgehen";
		if (tier == 8 && level == 3) return "Verdiene OD$300 in Spielen mit OD$10 Einsatz pro Punkt *";
		if (tier == 8 && level == 4) return "Nimm an 15 Spielen teil, in denen Karlchen Dir zuschaut *";
		
		return "";
	}

	/**
	 * Each branch reads the slots its level uses and wraps the key number in a bold span. The
	 * first colour marks a value below the goal and the second a value at or above it, and most of
	 * these thresholds match the ones in isCompleted. An unknown pair returns an empty string.
	 */
	public String getProgressText(int tier, int level) {
		if (tier == 1 && level == 1) {
			String output = "";
			int value = getInt(WINS);
			if (value < 5) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value) + " gewonnen";
			return output;
		}

		if (tier == 1 && level == 2) {
			String output = "";
			int rePlays = getInt(RE_PLAYS);
			int kontraPlays = getInt(KONTRA_PLAYS);
			if (rePlays < 5) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(rePlays) + "</span> mal als Re gespielt, ";
			if (kontraPlays < 5) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(kontraPlays) + "</span> mal als Kontra gespielt";
			return output;
		}

		if (tier == 1 && level == 3) {
			String output = "Bestes Ergebnis bislang : ";
			int value = getInt(BEST_SCORE);
			if (value < 6) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> Punkte";
			return output;
			
		}

		if (tier == 1 && level == 4) {
			String output = "Bislang ";
			int value = getInt(TRICKS);
			if (value < 30) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> ";
			if (value == 1) output += "Stich gewonnen"; else output += "Stiche gewonnen";
			return output;
		}


		if (tier == 2 && level == 1) {
			String output = "Bislang ";
			int value = getInt(WINS);
			if (value < 3) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value) + " mit Ansage gewonnen";
			return output;
		}

		if (tier == 2 && level == 2) {
			String output = "Bislang ";
			int value = getInt(RE_PLAYS);
			// Here any streak above zero gets the second colour, while isCompleted requires 3.
			if (value == 0) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value) + " in Folge gewonnen";
			return output;
		}

		if (tier == 2 && level == 3) {
			String output = "";
			int value = getInt(KONTRA_PLAYS);
			if (value < 5) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> Sonder-" + pointWord(value) + " gesammelt";
			return output;
		}

		if (tier == 2 && level == 4) {
			String output = "Kontostand noch <span style='font-weight:bold; color:#b22222'>nicht</span> erreicht";
			return output;
		}


		if (tier == 3 && level == 1) {
			String output = "";
			int soloWins = getInt(WINS);
			int winsAgainstSolos = getInt(BEST_SCORE);
			// With two or more solo wins, no solo-win part is added, and the text starts with the
			// part about wins against solos.
			if (soloWins == 0) output += "<span style='font-weight:bold; color:#b22222'>Kein</span> Solo gewonnen, ";
			else if (soloWins == 1) output += "<span style='font-weight:bold; color:#b22222'>1</span> Solo gewonnen, ";
			if (winsAgainstSolos == 0) output += "gegen <span style='font-weight:bold; color:#b22222'>kein</span> Solo gewonnen";
			else if (winsAgainstSolos == 1) output += "gegen <span style='font-weight:bold; color:#b22222'>1</span> Solo gewonnen";
			else if (winsAgainstSolos > 1) output += "gegen <span style='font-weight:bold; color:#b22222'>" + String.valueOf(winsAgainstSolos) + "</span> Soli gewonnen";
			return output;
		}

		if (tier == 3 && level == 2) {
			String output = "";
			// For this level, slot 3 holds a string with one character per game. Its length is the
			// number of games, and each '1' counts as a win. For example, "1101" gives 4 games and
			// 3 wins.
			int games_len = getString(RE_PLAYS).length();
			int games_won = countOnes(getString(RE_PLAYS));
			if (games_len < 10) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(games_len) + "</span> Normal-" + gameWord(games_len) + " absolviert, davon ";
			if (games_won < 7) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(games_won) + "</span> " + gameWord(games_won) + " gewonnen";
			return output;
		}

		if (tier == 3 && level == 3) {
			String output = "Normalspiele mit mindestens 8 Tr\u00fcmpfen absolviert : ";
			int value = getInt(KONTRA_PLAYS);
			if (value < 10) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span>";
			return output;
		}

		if (tier == 3 && level == 4) {
			String output = "";
			int value = getInt(TRICKS);
			if (value < 10) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value) + " absolviert";
			return output;
		}


		if (tier == 4 && level == 1) {
			String output = "";
			int value = getInt(WINS);
			if (value < 9) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> ";
			if (value == 1) output += "Solopunkt erspielt"; else output += "Solopunkte erspielt";
			return output;
		}

		if (tier == 4 && level == 2) {
			// Slot 3 holds the comma-separated list of names. The commas become spaces, and the
			// text is escaped so that characters such as < or & in a name show as text inside the
			// HTML.
			String gegner = escapeHtml(getString(RE_PLAYS).replace(",", " "));
			int value = countDefeatedOpponents();
			
			if (value == 0) return "Noch <span style='font-weight:bold; color:#b22222'>keinen</span> Gegner besiegt";
			String output = "Gegen ";
			if (value < 6) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> Spieler gewonnen<br>(" + gegner + ")";
			return output;
		}

		if (tier == 4 && level == 3) {
			// Slot 5 holds the length of the current streak and slot 4 the party. The value 1
			// means Re; any other value is shown as Kontra.
			int streak = getInt(BEST_SCORE);
			int party = getInt(KONTRA_PLAYS);
			if (streak == 0) return "Noch <span style='font-weight:bold; color:#b22222'>kein</span> Spiel absolviert";
			String output = "";
			if (party == 1) output += "Spiele als Re in Folge : "; else output += "Spiele als Kontra in Folge : ";
			if (streak < 5) output += "<span style='font-weight:bold; color:#b22222'>"; else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(streak) + "</span>";
			return output;
		}

		if (tier == 4 && level == 4) {
			String output = "Erspiele ein Guthaben von OD$18 und absolviere ein Spiel an einem Tisch mit h\u00f6herem Einsatz";
			return output;
		}

		
		// Tiers 1 to 4 have already returned by this point, so only tiers 5 to 8 need the context.
		// When getRoot gives null, games stays 0 and the ratios below stay 0 instead of being
		// divided by zero.
		GameContext context = (GameContext) getRoot();
		int games = 0;
		if (context != null) games = context.getGameStats().getTotalGames(); 
		
		if (tier == 5 && level == 1) {
			int wins = getInt(WINS);
			double percent = 0;
			// For example, 50 wins in 100 games gives 50.0, which is shown with one decimal and
			// gets the second colour.
			if (games != 0) percent = (double) wins / games * 100;
			
			String output = wins + " " + gameWord(wins) + " gewonnen (";
			if (percent < 47) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 1) + "%</span>)";
			return output;
		}

		if (tier == 5 && level == 2) {
			int value = getInt(RE_PLAYS);
			double percent = 0;
			// Solo points per 100 games: 8 points over 100 games gives 8.00.
			if (games != 0) percent = (double) value / games * 100;
			String output = value + " Solopunkte | Solowertung : ";
			if (percent < 7) output += "<span style='font-weight:bold; color:#b22222'>";
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 2) + "</span> Solopunkte auf 100 Spiele";
			output += "<br>(Tipp : Spiele nur sichere Soli. Falls n\u00f6tig, Erfolg neu starten.)";
			return output;
		}
		
		if (tier == 5 && level == 3) {
			String output = "";
			int announced = getInt(KONTRA_PLAYS);
			double percent = 0;
			int announcedWon = getInt(BEST_SCORE);
			// The ratio is taken over the number of games with an announcement (slot 4), not over
			// all games. It stays 0 while that count is 0.
			if (announced != 0) percent = (double) announcedWon / announced * 100;
			output += announcedWon + " von " + announced + " " + gameWord(announced) + " mit Ansage gewonnen (";
			if (percent < 70) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 1) + "%</span>)";
			return output;
		}
		
		if (tier == 5 && level == 4) {
			int value = getInt(TRICKS);
			String output = "L\u00e4ngste Serie : ";
			if (value == 0) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value);
			return output;
		}
		
		
		if (tier == 6 && level == 1) {
			// The goal is judged after 200 games. Once the count reaches 200 without the goal met,
			// only the restart message is returned.
			if (getGameCount() >= 200 && !isCompleted(6, 1)) return "Teilerfolg nicht mehr schaffbar. Bitte Erfolg neu starten.";
			int calls = getInt(WINS);
			int callsWon = getInt(RE_PLAYS);
			double percent = 0;
			if (calls != 0) percent = (double) callsWon / calls * 100;
			
			String output = "";
			if (calls < 40) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += calls + "</span>";
			
			if (calls == 1) output += " Ansage ";
			else output += " Ansagen ";
			
			output += "gemacht, davon " + callsWon + " gewonnen (";
			if (percent < 65) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 1) + "%</span>)";
			return output;
		}

		if (tier == 6 && level == 2) {
			int solos = getInt(KONTRA_PLAYS);
			int solosWon = getInt(BEST_SCORE);
			// The && binds tighter than ||, so the message appears either when the game count has
			// reached 200 without the goal met, or as soon as more than one solo is lost. For
			// example, 4 solos with 2 won means 2 lost, which gives the message.
			if (getGameCount() >= 200 && !isCompleted(6, 2) || solos - solosWon > 1) return "Teilerfolg nicht mehr schaffbar. Bitte Erfolg neu starten.";
			String output = "";
			if (solosWon < 2) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += solosWon + "</span> " + soloWord(solosWon) + " gewonnen, ";
			if (solos - solosWon > 1) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += (solos - solosWon) + "</span> " + soloWord(solos - solosWon) + " verloren";
			return output;
		}

		if (tier == 6 && level == 3) {
			if (getGameCount() >= 200 && !isCompleted(6, 3)) return "Teilerfolg nicht mehr schaffbar. Bitte Erfolg neu starten.";
			int tableBonus = getInt(TRICKS);
			int fromPlayers = getInt(BONUS_FLAG_8);
			// The table bonus (slot 6) and the winnings from other players (slot 8) are added
			// together, and the same total of 600 is tested in isCompleted.
			int sum = tableBonus + fromPlayers;
			String output = "";
			if (sum < 600) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += TableFilterRules.formatMoney(sum) + "</span> erspielt<br>(" + TableFilterRules.formatMoney(tableBonus) + " durch Tischbonus / " + TableFilterRules.formatMoney(fromPlayers) + " durch Mitspieler)";
			return output;
		}
		
		if (tier == 6 && level == 4) {
			int value = getInt(WEDDING_STREAK);
			String output = "";
			if (value == 0) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> ";
			if (value == 1) output += "Hochzeit"; else output += "Hochzeiten";
			output += " in Folge erlebt";
			return output;
		}
		

		if (tier == 7 && level == 1) {
			int wins = getInt(WINS);
			double percent = 0;
			if (games != 0) percent = (double) wins / games * 100;
			
			String output = wins + " " + gameWord(wins) + " gewonnen (";
			if (percent < 50.1) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 1) + "%</span>)";
			return output;
		}

		if (tier == 7 && level == 2) {
			int value = getInt(RE_PLAYS);
			double percent = 0;
			if (games != 0) percent = (double) value / games * 100;
			String output = value + " Solopunkte<br>Solowertung : ";
			if (percent < 9) output += "<span style='font-weight:bold; color:#b22222'>";
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += NumberUtil.formatDecimal(percent, 2) + "</span> Solopunkte auf 100 Spiele";
			return output;
		}
		
		if (tier == 7 && level == 3) {
			String output = "";
			int value = getInt(KONTRA_PLAYS);
			if (value == 0) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> " + gameWord(value) + " in Folge gewonnen";
			return output;
		}
		
		if (tier == 7 && level == 4) {
			// The list comes from the comma-separated text in slot 5, which addBonus keeps at no
			// more than 10 entries.
			int sum = getBonusTotal();
			int[] list = getBonusList();
			String output = "";
			if (sum < 1200) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			
			output += TableFilterRules.formatMoney(sum) + "</span> in " + list.length + " " + gameWord(list.length);
			if (list.length == 0) return output;
			
			output += "<br>(";
			for (int n = 0; n < list.length; n++) {
				// Entries of zero or more get an explicit plus sign before the formatted amount.
				if (list[n] >= 0) output += "+";
				output += TableFilterRules.formatMoney(list[n]);
				if (n != list.length - 1) output += " ";
			}
			output += ")";
			return output;
		}
		
		
		if (tier == 8 && level == 1) {
			int tableBonus = getInt(WINS);
			int fromPlayers = getInt(RE_PLAYS);
			String output = "";
			// The difference is formatted in both branches. In the second branch it is zero or
			// negative.
			if (fromPlayers > tableBonus) output += "Vorsprung von <span style='font-weight:bold; color:#2e8b57'>" + TableFilterRules.formatMoney(fromPlayers - tableBonus) + "</span>";
			else output += "R\u00fcckstand von <span style='font-weight:bold; color:#b22222'>" + TableFilterRules.formatMoney(fromPlayers - tableBonus) + "</span>";
			output += "<br>(" + TableFilterRules.formatMoney(tableBonus) + " durch Tischbonus / " + TableFilterRules.formatMoney(fromPlayers) + " durch Mitspieler)";
			return output;
		}
		
		if (tier == 8 && level == 2) {
			if (games == 0) return "Noch kein Spiel absolviert";
			// The average is missed points per game, and the 2.0 limit is inclusive, as in
			// isCompleted. For example, 150 points over 100 games gives 1.50 and the second
			// colour.
			double value = getValue(KONTRA_PLAYS);
			
			double pGames = value / games;
			String output = (int)value + " " + pointWord((int)value) + " entgangen (<span style='font-weight:bold; color:";
			if (pGames <= 2.0) output += "#2e8b57";
			else output += "#b22222";
			output += "'>" + NumberUtil.formatDecimal(pGames, 2) + "</span> Punkte im Schnitt)";
			return output;
			
		}
		
		if (tier == 8 && level == 3) {
			int value = getValue(BEST_SCORE);
			String output = "";
			if (value < 6000) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += TableFilterRules.formatMoney(value) + "</span> verdient";
			return output;
		}
		
		if (tier == 8 && level == 4) {
			int value = getValue(TRICKS);
			String output = "";
			if (value < 15) output += "<span style='font-weight:bold; color:#b22222'>"; 
			else output += "<span style='font-weight:bold; color:#2e8b57'>";
			output += String.valueOf(value) + "</span> mal von Karlchen beobachtet worden";
			return output;
		}
		return "";
	}
	
	/**
	 * Each level checks its own slots against a fixed threshold. Some levels in tiers 5, 7 and 8
	 * first check a slot for the value 1 and return true at once, so they count as complete while
	 * that flag stays set, whatever the ratios are. An unknown pair returns false.
	 */
	public boolean isCompleted(int tier, int level) {
		if (tier == 1 && level == 1) {
			if (getInt(WINS) >= 5) return true;
			return false;
		}

		if (tier == 1 && level == 2) {
			if (getInt(RE_PLAYS) >= 5 && getInt(KONTRA_PLAYS) >= 5) return true;
			return false;
		}

		if (tier == 1 && level == 3) {
			if (getInt(BEST_SCORE) >= 6) return true;
			return false;
		}

		if (tier == 1 && level == 4) {
			if (getInt(TRICKS) >= 30) return true;
			return false;
		}

		if (tier == 2 && level == 1) {
			if (getInt(WINS) >= 3) return true;
			return false;
		}
		
		if (tier == 2 && level == 2) {
			if (getInt(RE_PLAYS) >= 3) return true;
			return false;
		}
		
		if (tier == 2 && level == 3) {
			if (getInt(KONTRA_PLAYS) >= 5) return true;
			return false;
		}
		
		if (tier == 2 && level == 4) {
			GameContext context = (GameContext) getRoot();
			// The level counts as complete only when a context exists and its balance is at least
			// 70. A null context gives false.
			if (context != null && context.getBalance() >= 70) return true;
			return false;
		}

		if (tier == 3 && level == 1) {
			if (getInt(WINS) >= 2 || getInt(BEST_SCORE) >= 2) return true;
			return false;
		}

		if (tier == 3 && level == 2) {
			if (countOnes(getString(RE_PLAYS)) >= 7) return true;
			return false;
		}

		if (tier == 3 && level == 3) {
			if (getInt(KONTRA_PLAYS) >= 10) return true;
			return false;
		}

		if (tier == 3 && level == 4) {
			if (getInt(TRICKS) >= 10) return true;
			return false;
		}
		
		if (tier == 4 && level == 1) {
			if (getInt(WINS) >= 9) return true;
			return false;
		}
		
		if (tier == 4 && level == 2) {
			if (countDefeatedOpponents() >= 6) return true;
			return false;
		}
		
		if (tier == 4 && level == 3) {
			GameContext context = (GameContext) getRoot();
			// Completes with a streak of 5 or more, or with 100 total games. Unlike tier 2 level
			// 4, this check uses the context directly, so getRoot must return a GameContext here.
			if (getInt(BEST_SCORE) >= 5 || context.getGameStats().getTotalGames() >= 100) return true;
			return false;
		}
		
		if (tier == 4 && level == 4) {
			if (getInt(TRICKS) >= 1) return true;
			return false;
		}

		
		if (tier == 5 && level == 1) {
			GameContext context = (GameContext) getRoot();
			if (getInt(WEDDING_STREAK) == 1) return true;
			
			double wins = getInt(WINS);
			double games = context.getGameStats().getTotalGames();
			// Requires at least 100 games. For example, 47 wins in 100 games gives 0.47 and
			// passes, while 46 fails.
			if (games >= 100 && (wins / games) >= 0.47) return true;
			return false;
		}

		if (tier == 5 && level == 2) {
			GameContext context = (GameContext) getRoot();
			if (getInt(BONUS_FLAG_8) == 1) return true;
			
			double score = getInt(RE_PLAYS);
			double games = context.getGameStats().getTotalGames();
			if (games >= 100 && (score / games * 100) >= 7) return true;
			return false;
		}

		if (tier == 5 && level == 3) {
			GameContext context = (GameContext) getRoot();
			if (getInt(FLAG_9) == 1) return true;
			
			double total = getInt(KONTRA_PLAYS);
			double positive = getInt(BEST_SCORE);
			// The 100-game minimum uses the context's total games, not the announcement count in
			// slot 4. For example, 7 of 10 announced games won gives 0.7 and passes.
			if (context.getGameStats().getTotalGames() >= 100 && (positive / total) >= 0.7) return true;
			return false;
		}

		if (tier == 5 && level == 4) {
			if (getInt(TRICKS) >= 15) return true;
			return false;
		}

		
		if (tier == 6 && level == 1) {
			// Before 200 games this level is always incomplete. isCompleted depends on this
			// cutoff, and so does the restart message in getProgressText.
			if (getGameCount() < 200) return false;
			int calls = getInt(WINS);
			int callsWon = getInt(RE_PLAYS);
			// With calls at 0 the double division gives NaN or Infinity instead of throwing, and
			// the calls >= 40 test rejects that case anyway.
			double percent = (double) callsWon / calls * 100;
			if (calls >= 40 && percent >= 65) return true;
			return false;
		}

		if (tier == 6 && level == 2) {
			if (getGameCount() < 200) return false;
			int solos = getInt(KONTRA_PLAYS);
			int solosWon = getInt(BEST_SCORE);
			// For example, 3 solos with 2 won means 1 lost, which passes. 4 solos with 2 won means
			// 2 lost, which fails.
			if (solos - solosWon > 1 || solosWon < 2) return false;
			return true;
		}

		if (tier == 6 && level == 3) {
			if (getGameCount() < 200) return false;
			int sum = getInt(TRICKS) + getInt(BONUS_FLAG_8);
			if (sum >= 600) return true;
			return false;
		}

		if (tier == 6 && level == 4) {
			if (getInt(WEDDING_STREAK) >= 3) return true;
			return false;
		}

		
		if (tier == 7 && level == 1) {
			GameContext context = (GameContext) getRoot();
			// For this level the completion flag is in slot 6, not slot 7.
			if ((getInt(TRICKS)) == 1) return true;
			
			double wins = getInt(WINS);
			double games = context.getGameStats().getTotalGames();
			if (games >= 200 && (wins / games) >= 0.501) return true;
			return false;
		}

		if (tier == 7 && level == 2) {
			GameContext context = (GameContext) getRoot();
			if (getInt(WEDDING_STREAK) == 1) return true;
			
			double score = getInt(RE_PLAYS);
			double games = context.getGameStats().getTotalGames();
			// For example, 18 solo points in 200 games gives 9.0 per 100 and passes.
			if (games >= 200 && (score / games) * 100 >= 9) return true;
			return false;
		}

		if (tier == 7 && level == 3) {
			if (getInt(KONTRA_PLAYS) >= 6) return true;
			return false;
		}

		if (tier == 7 && level == 4) {
			if (getBonusTotal() >= 1200) return true;
			return false;
		}

		
		if (tier == 8 && level == 1) {
			if (getInt(WEDDING_STREAK) == 1) return true;
			
			int tableBonus = getInt(WINS);
			int fromPlayers = getInt(RE_PLAYS);
			int totalGames = ((GameContext) getRoot()).getGameStats().getTotalGames();
			// Strictly greater: winnings from other players equal to the table bonus do not count.
			if (totalGames >= 300 && fromPlayers > tableBonus) return true;
			return false;
		}

		if (tier == 8 && level == 2) {
			if (getInt(BONUS_FLAG_8) == 1) return true;
			
			double games = ((GameContext) getRoot()).getGameStats().getTotalGames();
			if (games < 300) return false;
			double pPlayer = getValue(KONTRA_PLAYS);
			
			// For example, 600 missed points over 300 games gives exactly 2.0 and passes.
			if ((pPlayer / games) <= 2) return true;
			return false;
		}

		if (tier == 8 && level == 3) {
			int value = getValue(BEST_SCORE);
			if (value >= 6000) return true;
			return false;
		}

		if (tier == 8 && level == 4) {
			int value = getValue(TRICKS);
			if (value >= 15) return true;
			return false;
		}

		return false;
	}

	/**
	 * Stops at the first incomplete level. Each call to isCompleted may read the GameContext
	 * again.
	 */
	public boolean isFullyCompleted(int tier) {
		for (int level = 1; level <= 4; level++) {
			if (!isCompleted(tier, level)) return false;
		}
		return true;
	}
	
	public int countCompleted(int tier) {
		int result = 0;
		for (int level = 1; level <= 4; level++) {
			if (isCompleted(tier, level)) result++;
		}
		return result;
	}

	/**
	 * Tiers outside 1 to 8 get a generic title made of the word Erfolg and the number.
	 */
	public static String getTitle(int tier) {
		if (tier == 1) return "Aller Anfang ist leicht";
		if (tier == 2) return "Keinen Punkt verschenken";
		if (tier == 3) return "Ich gegen Alle";
		if (tier == 4) return "Geber mit dreckigen Pfoten";
		if (tier == 5) return "Karte oder ein St\u00fcck Holz!";
		if (tier == 6) return "Schnell und schmutzig";
		if (tier == 7) return "Um Haus und Hof";
		if (tier == 8) return "Die Reifepr\u00fcfung";
		
		return "Erfolg " + String.valueOf(tier);
	}
	
	// Dispatches stored events by id; id 3 is not handled here
	protected void handleCall(int id, String[] params) {
		// Integer.parseInt throws NumberFormatException when params[0] is not a number. Ids not
		// listed do nothing.
		if (id == 0) {
			advanceLevel();
		} else if (id == 1) {
			setupLevelSlots();
		} else if (id == 2) {
			storeStakeBracket(Integer.parseInt(params[0]));
		} else if (id == 4) {
			startLevel(Integer.parseInt(params[0]));
		}
	}

	/**
	 * Returns null for every index.
	 */
	protected Event createItem(int index) {
		return null;
	}
	
	public int getAchievementCount() {
		return ACHIEVEMENT_COUNT;
	}	

	public int getGameCount() {
		return getInt(GAME_COUNT);
	}

	/**
	 * Reads the current count and writes back one more. It does not reset when a level changes;
	 * advanceLevel, startLevel and setupLevelSlots do that.
	 */
	public void incrementGameCount() {
		setCount(GAME_COUNT, getGameCount() + 1);
	}
	
	public void resetGameCount() {
		resetInt(GAME_COUNT);
	}
	
	// Clears the game count and the slots used by the current level
	private void setupLevelSlots() {
		// Unlike advanceLevel, this clears only the slots listed for the current value of
		// getLevel. For values below 5, only the game count is reset. The branch for 6 leaves slot
		// 7, which tier 6 level 4 reads as the wedding streak.
		setLong(GAME_COUNT, 0);
		if (getLevel() == 5) {
			initString(2, "");
			initString(3, "");
			initString(4, "");
			initString(5, "");
			initString(7, "");
			initString(8, "");
			initString(9, "");
		} else if (getLevel() == 6) {
			initString(2, "");
			initString(3, "");
			initString(4, "");
			initString(5, "");
			initString(6, "");
			initString(8, "");
		} else if (getLevel() == 7) {
			initString(2, "");
			initString(3, "");
			initString(6, "");
			initString(7, "");
		} else if (getLevel() == 8) {
			initString(2, "");
			initString(3, "");
			initString(4, "");
			initString(7, "");
			initString(8, "");
		}
	}

	public String getText(int slot) {
		return getString(slot);
	}
	
	public int getValue(int slot) {
		return getInt(slot);
	}

	public void setStringAt(int slot, String text) {
		setString(slot, text);
	}
	
	public void setStakeBracket(int bracket) {
		setInt(STAKE_BRACKET, bracket);
	}
	
	public void setCounter(int slot, int value) {
		setCount(slot, value);
	}
	
	public void setTextValue(int slot, String text) {
		setText(slot, text);
	}

	/**
	 * A package-private wrapper around setString. Within this class, only setupLevelSlots calls
	 * it.
	 */
	void initString(int slot, String text) {
		setString(slot, text);
	}
	
	private String[] getPlayerNames() {
		String nameList = getString(3);
		// An empty string is handled separately because "".split(",") returns one empty element,
		// which would count as one defeated opponent.
		if (nameList.length() == 0) return new String[0];
		return nameList.split(",");
	}

	public int countDefeatedOpponents() {
		return getPlayerNames().length;
	}

	public boolean addDefeatedOpponent(String name) {
		String[] playerNames = getPlayerNames();
		for (int n = 0; n < playerNames.length; n++) {
			// The duplicate check ignores case, so adding "abc" after "ABC" returns false and
			// changes nothing.
			if (playerNames[n].equalsIgnoreCase(name)) return false;
		}
		// The first name is stored with no leading comma, and later names are appended after a
		// comma.
		if (playerNames.length == 0) setTextValue(3, name);
		else setTextValue(3, getString(3) + "," + name);
		return true;
	}
	

	/**
	 * Counts only '1' characters; any other character is skipped, and an empty string gives 0.
	 */
	public int countOnes(String text) {
		int count = 0;
		for (int n = 0; n < text.length(); n++) {
			if (text.charAt(n) == '1') count++;
		}
		return count;
	}

	public int[] getBonusList() {
		String data = getText(5);
		// Returns an empty array for empty text, for the same reason as getPlayerNames. An entry
		// that is not a number makes Integer.parseInt throw.
		if (data.length() == 0) return new int[0];

		String[] parts = data.split(",");
		int[] bonus = new int[parts.length];
		for (int n = 0; n < parts.length; n++) {
			bonus[n] = Integer.parseInt(parts[n]);
		}
		return bonus;
	}

	public int getBonusTotal() {
		int[] bonuses = getBonusList();
		int sum = 0;
		for (int n = 0; n < bonuses.length; n++) {
			sum += bonuses[n];
		}
		return sum;
	}

	// Appends a value; once 10 entries are stored the oldest one is dropped
	public void addBonus(int bonus) {
		int entriesAmount = getBonusList().length;
		String bonusText = getText(5);
		
		// When 10 entries are stored, the text up to and including the first comma is cut off
		// before appending. For example, "1,2,...,10" plus 11 becomes "2,...,10,11".
		if (entriesAmount == 10) {
			int pos = bonusText.indexOf(',');
			bonusText = bonusText.substring(pos + 1);
		} 
		// A separator is added only when at least one entry is still in the text.
		if (entriesAmount >= 1) bonusText += ","; 
		setTextValue(5, bonusText + String.valueOf(bonus));
		
	}

	/**
	 * Singular for 1 and -1, plural for every other value including 0. gameWord and soloWord
	 * follow the same rule.
	 */
	private String pointWord(int n) {
		if (n == 1 || n == -1) return "Punkt";
		return "Punkte";
	}

	private String gameWord(int n) {
		if (n == 1 || n == -1) return "Spiel";
		return "Spiele";
	}
	
	private String soloWord(int n) {
		if (n == 1 || n == -1) return "Solo";
		return "Soli";
	}

	/**
	 * Replaces the five characters that are special in HTML text and attributes with entities, and
	 * copies all other characters unchanged.
	 */
	private static String escapeHtml(String text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int n = 0; n < text.length(); n++) {
			char c = text.charAt(n);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
