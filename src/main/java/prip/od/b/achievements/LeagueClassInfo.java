package prip.od.b.achievements;

import prip.common.net.event.Event;

/**
 * One league player (type 22): his class, his rating (the points of this month), his games this
 * month and this season and whether he is on vacation. Call 0 [name, class, rating, month games,
 * season games, vacation] sets them all.
 */
public class LeagueClassInfo extends Event {

    public static int mode = 22;

    public static final int NAME = 0;
    public static final int LEAGUE_CLASS = 1;
    public static final int RATING = 2;
    public static final int MONTH_GAMES = 3;
    public static final int SEASON_GAMES = 4;
    /** 1: on vacation this month. */
    public static final int VACATION = 5;

    public LeagueClassInfo() {
        super(6, 0);
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code == 0) {
            for (int i = 0; i < 6; i++) setString(i, data[i]);
        }
    }

    /** Counts a league game with the points he got in it. */
    void addGame(int points) {
        setInt(RATING, getRating() + points);
        setInt(MONTH_GAMES, getMonthGames() + 1);
        setInt(SEASON_GAMES, getSeasonGames() + 1);
    }

    public String getPlayerName() {
        return getString(NAME);
    }

    public String getName() {
        return getPlayerName();
    }

    /** The class (LeagueClassNames); 1, the qualification, when none is set. */
    public int getLeagueClass() {
        return getString(LEAGUE_CLASS).isEmpty() ? 1 : getInt(LEAGUE_CLASS);
    }

    public int getRating() {
        return getInt(RATING);
    }

    public int getGamesPlayed() {
        return getMonthGames();
    }

    public int getMonthGames() {
        return getInt(MONTH_GAMES);
    }

    public int getSeasonGames() {
        return getInt(SEASON_GAMES);
    }

    /** Points per game this month; Double.MAX_VALUE before his first game. */
    public double getAverage() {
        return getMonthGames() == 0 ? Double.MAX_VALUE : (double) getRating() / getMonthGames();
    }

    public int getVacationState() {
        return getInt(VACATION);
    }
}
