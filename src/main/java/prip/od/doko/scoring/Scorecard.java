package prip.od.doko.scoring;

import java.util.Vector;

import prip.base.util.IntArrays;
import prip.od.doko.round.Calc;
import prip.od.doko.round.GameState;
import prip.od.doko.round.RoundAnalysis;
import prip.od.doko.round.RoundTracker;

public class Scorecard {

  // Spiel type
  public final static int TYPE_MULTI_PLACE = 0;
  public final static int TYPE_SINGLE_PLACE = 1;
  public final static int TYPE_BONUS = 2;

  private int players;
  private int rounds;
  private int mandatorySolos;

  private Vector games = new Vector();

  public Scorecard(int players, int rounds, int solos) {
    this.players = players;
    this.rounds = rounds;
    mandatorySolos = solos;
  }

  public int getPlayers() {
    return players;
  }

  public int getRounds() {
    return rounds;
  }

  public int getMandatorySolos() {
    return mandatorySolos;
  }

  public int getGameType(int index) {
    return getGame(index).gameType;
  }

  public int getGameSeat(int index) {
    return getGame(index).seat;
  }

  public int[] getGamePlaces(int index) {
    return getGame(index).places;
  }

  public int getGamePoints(int index) {
    return getGame(index).points;
  }

  // add a "normal" game
  public int addGame(int seat, int[] places, int points) {
    Scorecard.Game game = new Scorecard.Game();
    game.gameType = TYPE_MULTI_PLACE;
    game.seat = seat;
    game.places = places;
    game.points = points;
    games.addElement(game);

    // return game-number (1-based)
    return games.size();
  }

  public int addSingleGame(int seat, int place, int points) {
    // add a game for whom only the place for a single participant is known
    Scorecard.Game game = new Game();
    game.gameType = TYPE_SINGLE_PLACE;
    game.seat = seat;
    game.places = new int[1];
    game.places[0] = place;
    game.points = points;
    games.addElement(game);

    // return game-number (1-based)
    return games.size();
  }

  public int addBonusGame(int seat, int place, int points) {
    // add a game for whom only the place for a single participant is known
    Scorecard.Game game = new Game();
    game.gameType = TYPE_BONUS;
    game.seat = seat;
    game.places = new int[1];
    game.places[0] = place;
    game.points = points;
    games.addElement(game);

    // return game-number (1-based)
    return games.size();
  }

  public int[] findSingleGames(int seat) {
    return findSingleGamesUpTo(seat, getGameCount());
  }

  public int[] findSingleGamesUpTo(int seat, int gameCount) {
    // return array with the game numbers (1-based) of this seat's single games
    int[] indizes = new int[0];
    Scorecard.Game game;

    // A seat counts as the soloist through places[0], not the seat field, and bonus games are
    // never counted.
    for (int idx = 0; idx < gameCount; idx++) {
      game = (Scorecard.Game) games.elementAt(idx);
      if ((game.gameType == Scorecard.TYPE_SINGLE_PLACE)
          && (game.places[0] == seat))
        indizes = IntArrays.append(indizes, idx + 1);
    }

    return indizes;
  }

  public int countSingleGames(int seat) {
    return countSingleGamesUpTo(seat, getGameCount());
  }

  public int countSingleGamesUpTo(int seat, int gameCount) {
    int numSingles = 0;

    for (int idx = 0; idx < gameCount; idx++) {
      Scorecard.Game game = (Scorecard.Game) games.elementAt(idx);
      if ((game.gameType == Scorecard.TYPE_SINGLE_PLACE) && (game.places[0] == seat))
        numSingles++;
    }

    return numSingles;
  }

  public int getRemainingSolos(int seat) {
    return getRemainingSolosUpTo(seat, getGameCount());
  }

  public int getRemainingSolosUpTo(int seat, int gameCount) {
    // Only single games reduce the owed count, so a seat's bonus games leave it unchanged.
    return mandatorySolos - countSingleGamesUpTo(seat, gameCount);
  }

  public int getTotalRemaining() {
    return getTotalRemainingUpTo(getGameCount());
  }

  public int getTotalRemainingUpTo(int gameCount) {
    int total = 0;

    for (int seat = 0; seat < players; seat++)
      total += mandatorySolos - countSingleGamesUpTo(seat, gameCount);

    return total;
  }

  public SeatMap toMatrix() {
    // construct a matrix of what we currently have
    SeatMap mat = new SeatMap(players, rounds, mandatorySolos);

    for (int seat = 0; seat < players; seat++) {
      int[] gameIndizes;
      gameIndizes = findSingleGames(seat);

      // The column is the seat's n-th solo, and the mark is that solo's 1-based game number.
      for (int round = 0; round < gameIndizes.length; round++)
        mat.setMark(seat, round, gameIndizes[round]);
    }

    return mat;
  }

  public int getGameCount() {
    return games.size();
  }

  public int getCapacity() {
    // Each player plays every round and owes the mandatory solos on top, e.g. 4 players, 5 rounds,
    // 1 solo gives 20 + 4 = 24 games.
    return (players * rounds) + (players * mandatorySolos);
  }

  public boolean isFull() {
    // The count only grows, so >= also covers going past capacity.
    return (getGameCount() >= getCapacity()) ? true : false;
  }

  public int getNextGameIndex() {
    // returns -1 if full
    if (isFull())
      return -1;
    else
      return getGameCount() + 1; // next available index is 1-based
  }

  public int canTakeNext(int seat) {
    // -1 == full - can't take anymore, 0 == can't take, 1 == can take
    int nextGame;

    nextGame = getNextGameIndex();
    if (nextGame == -1)
      return -1;

    // 1 means the seat is among those Calc lists for the next game number.
    if (IntArrays.contains(
        Calc.getSeatsForGame(this, nextGame), seat))
      return 1;
    else
      return 0;
  }

  public int getGameScore(int seat, int gameIdx) {
    // gameIdx is 0-based, unlike the 1-based numbers returned by the add methods.
    Scorecard.Game game = (Scorecard.Game) games.elementAt(gameIdx);

    // was user a player in that game ?
    if (IntArrays.contains(game.places, seat)) {
      // user won single or team game
      if (game.places.length == 1)
        return (game.points * 3); // single win
      else
        return game.points; // normal team win
    } else {
      // user was not on winning team
      // check first, if he was supposed to be there (lost game)
      if (Calc.positionOf(this, seat, gameIdx + 1) >= 0)
        return (-game.points);
      else
        return 0;
    }
  }

  public int getPlayerScore(int seat) {
    int total = 0;
    Scorecard.Game game;

    for (int idx = 0; idx < games.size(); idx++) {
      game = (Scorecard.Game) games.elementAt(idx);

      // was user a player in that game ?
      if (IntArrays.contains(game.places, seat)) {
        // user won single or team game
        if (game.places.length == 1)
          total += (game.points * 3); // single win
        else
          total += game.points; // normal team win
      } else {
        // user was not on winning team
        // check first, if he was supposed to be there (lost game)
        if (Calc.positionOf(this, seat, idx + 1) >= 0)
          total -= game.points;
      }
    }

    return total;
  }

  public int[] getPlayerScores() {
    int[] scores = new int[players];

    for (int idx = 0; idx < scores.length; idx++)
      scores[idx] = getPlayerScore(idx);

    return scores;
  }

  /**
   * Layout is [type, seat field, points, place(s)...], as built by scoreGame; an unknown type
   * adds nothing.
   */
  public void restoreGame(int[] data) {
    int places[];

    if (data[0] == TYPE_MULTI_PLACE) {
      // Four entries mean one winning seat; otherwise only data[3] and data[4] are read.
      if (data.length == 4) {
        places = new int[1];
        places[0] = data[3];
      } else {
        places = new int[2];
        places[0] = data[3];
        places[1] = data[4];
      }
      addGame(data[1], places, data[2]);
    } else if (data[0] == TYPE_SINGLE_PLACE)
      addSingleGame(data[1], data[3], data[2]);
    else if (data[0] == TYPE_BONUS)
      addBonusGame(data[1], data[3], data[2]);
  }

  public int[] scoreGame(GameState annt) {
    int[] moveDesc;

    RoundAnalysis report = new RoundAnalysis(annt);
    // Only reports of stage 3 describe a finished game; anything else yields null.
    if (report.stage() != 3)
      return null;

    // creating a 3-element int-array
    // [0] entry type
    // [1] game type
    // [2] points
    // [3+] winning seats

    moveDesc = new int[3];
    moveDesc[1] = report.category();
    RoundTracker body;
    body = new RoundTracker(annt);
    moveDesc[2] = body.getPoints(); // points

    // solo (one against three) or normal game ?
    if (report.soloSeat() >= 0) {
      // construct move-description
      int soloSeat;
      int[] tmp;
      // The reported seat is relative to the table, so it is resolved against the game about to be
      // added.
      soloSeat = Calc.seatAt(this, report.soloSeat(),
          this.getNextGameIndex());
      tmp = IntArrays.append(moveDesc, soloSeat);
      // A solo counts toward the duty only while the seat still owes one; later solos are stored
      // as bonus games.
      if (getRemainingSolos(soloSeat) > 0)
        tmp[0] = Scorecard.TYPE_SINGLE_PLACE;
      else
        tmp[0] = Scorecard.TYPE_BONUS;
      return tmp;
    } else // normal round - find the winners
    {
      int[] winners;
      moveDesc[0] = Scorecard.TYPE_MULTI_PLACE;
      // Table positions 0 to 3 are checked in order, so winners are appended in that order.
      for (int idx = 0; idx < 4; idx++) {
        if (body.getWinFlag(idx) == 1) {
          // resolve seat to proper index
          winners = IntArrays.append(moveDesc, Calc
              .seatAt(this, idx, getNextGameIndex()));
          moveDesc = winners;
        }
      }
      return moveDesc;
    }
  }

  public int findSoloSeat() {
    // routine tries to suggest a seat that can take the next solo
    // returns -1 if full, -3 before the solo slots or if an empty slot precedes
    // the next game, -4 if nobody can take it, otherwise the seat index

    int nextGame;
    int seat;
    int newSoloSeat;

    // if we're full, return -1
    if (isFull())
      return -1;

    // if we have an empty slot before next move, something is wrong
    SeatMap matrix = toMatrix();

    nextGame = getNextGameIndex();
    // Only the first free slot takes a suggestion: below it the ordinary games are still on, and
    // above it an earlier slot is still empty.
    if (nextGame != matrix.firstFreeSlot())
      return -3;

    // else lookup position for next game and find somebody who can take the
    // next move
    seat = 0;
    // The first position, from 0 upward, whose resolved seat still owes a solo is suggested.
    while (seat <= 3) {
      newSoloSeat = Calc.seatAt(this, seat, nextGame);
      if (getRemainingSolos(newSoloSeat) > 0)
        return newSoloSeat;

      seat++;
    }
    return -4;
  }

  public String toString2() {
    String desc;
    Scorecard.Game game;

    desc = "Spieler : " + String.valueOf(players) + ", Runden : "
        + String.valueOf(rounds) + ", Pflichtsoli : "
        + String.valueOf(mandatorySolos);
    for (int idx = 0; idx < games.size(); idx++) {
      game = (Scorecard.Game) games.elementAt(idx);

      desc += "Spiel " + String.valueOf(idx) + " : " + game.gameType + " / "
          + game.seat + " / " + game.points;
      desc += " Platz Re : " + String.valueOf(game.places[0]);
      if (game.places.length == 2)
        desc += " Platz Re : " + String.valueOf(game.places[1]);
      desc += "\n";
    }

    return desc;
  }

  private Game getGame(int index) {
    return (Scorecard.Game) games.elementAt(index);
  }

  //
  // Data storage for games
  //
  private class Game {
    int gameType;
    int seat;
    int[] places;
    int points;
  }
}
