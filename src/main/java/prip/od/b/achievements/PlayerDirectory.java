package prip.od.b.achievements;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import prip.base.ui.collections.entries.EntryItem;
import prip.common.net.event.Event;

/**
 * The league (root key i, type 21): its players (list 0, {@link LeagueClassInfo}) and the seats
 * of its classes (list 1, {@link SeatInfo}).
 * <p>
 * Slots: 0 season id, 1 league games of the season, 3 whether league games are open (-1 the
 * league is being evaluated, -2 the server goes down, 0 closed, 1 open); slot 2 is not used.
 * <p>
 * Call 5 [name, points] x 4, class: a league game of the class ended. Each player's rating and
 * game counts and the season's games go up, and the class's seats are ranked anew; the listeners
 * hear of the call after that.
 */
public class PlayerDirectory extends Event {

    public static int mode = 21;

    public static final int SEASON_ID = 0;
    public static final int SEASON_GAMES = 1;
    public static final int ANNOUNCEMENT_STATUS = 3;

    public PlayerDirectory() {
        super(4, 2);
    }

    @Override
    protected Event createItem(int list) {
        return list == 0 ? new LeagueClassInfo() : new SeatInfo();
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code != 5) return;
        for (int i = 0; i < 4; i++) {
            LeagueClassInfo player = getClassInfo(data[i * 2]);
            if (player != null) player.addGame(Integer.parseInt(data[i * 2 + 1]));
        }
        setInt(SEASON_GAMES, getSeasonGameTotal() + 1);
        rankSeats(Integer.parseInt(data[8]));
    }

    /**
     * Puts the players seated in the class on its seats by rating, best on seat 1 (equal ratings
     * keep their order), and sets each seat's trend.
     */
    private void rankSeats(int classId) {
        List<SeatInfo> seats = new Seats(classId).list();
        seats.sort((a, b) -> a.getSeatNumber() - b.getSeatNumber());
        List<SeatInfo> ranked = new ArrayList<>(seats);
        ranked.sort((a, b) -> Integer.compare(rating(b), rating(a)));
        String[] names = new String[seats.size()];
        for (int i = 0; i < names.length; i++) names[i] = ranked.get(i).getPlayerName();
        for (int i = 0; i < names.length; i++) {
            int before = ranked.get(i).getSeatNumber();
            int now = seats.get(i).getSeatNumber();
            seats.get(i).setString(SeatInfo.PLAYER, names[i]);
            seats.get(i).setInt(SeatInfo.TREND, Integer.signum(before - now));
        }
    }

    private int rating(SeatInfo seat) {
        LeagueClassInfo info = getClassInfo(seat.getPlayerName());
        return info == null ? Integer.MIN_VALUE : info.getRating();
    }

    /** The player's league data (name compared ignoring case), or null. */
    public LeagueClassInfo getClassInfo(String name) {
        for (Event e : getList(0)) {
            if (((LeagueClassInfo) e).getPlayerName().equalsIgnoreCase(name)) return (LeagueClassInfo) e;
        }
        return null;
    }

    public LeagueClassInfo findMember(String name) {
        return getClassInfo(name);
    }

    /** The number of players with at least quota league games this month. */
    public int getPlayersReachedQuota(int quota) {
        int count = 0;
        for (Event e : getList(0)) {
            if (((LeagueClassInfo) e).getMonthGames() >= quota) count++;
        }
        return count;
    }

    public int getSeasonId() {
        return getInt(SEASON_ID);
    }

    public int getSeasonGameTotal() {
        return getInt(SEASON_GAMES);
    }

    public int getAnnouncementStatus() {
        return getInt(ANNOUNCEMENT_STATUS);
    }

    /** All seats. */
    public Seats getSeats() {
        return new Seats(0);
    }

    public Seats getStandings() {
        return getSeats();
    }

    /** The seats of one class, for their trends. */
    public Seats getClassRanking(int classId) {
        return new Seats(classId);
    }

    /** A view of the league's seats: those of one class, or all for class 0. */
    public class Seats {

        private final int classId;

        Seats(int classId) {
            this.classId = classId;
        }

        List<SeatInfo> list() {
            List<SeatInfo> seats = new ArrayList<>();
            for (Event e : getList(1)) {
                SeatInfo seat = (SeatInfo) e;
                if (classId == 0 || seat.getClassId() == classId) seats.add(seat);
            }
            return seats;
        }

        /** The seat the player holds (name compared ignoring case), or null. */
        public SeatInfo findSeat(String name) {
            for (SeatInfo seat : list()) {
                if (seat.getPlayerName().equalsIgnoreCase(name)) return seat;
            }
            return null;
        }

        /** The seats of a class, each in an entry. */
        public Vector<EntryItem> getSeatEntries(int classId) {
            Vector<EntryItem> entries = new Vector<>();
            for (SeatInfo seat : new Seats(classId).list()) entries.add(new EntryItem(seat));
            return entries;
        }

        /** Seat 1 of a class, or null. */
        public SeatInfo getLeader(int classId) {
            for (SeatInfo seat : new Seats(classId).list()) {
                if (seat.getSeatNumber() == 1) return seat;
            }
            return null;
        }

        /** The trend of the seat with the number: 1 up, -1 down, 0 kept or no such seat. */
        public int getTrend(int seatNumber) {
            for (SeatInfo seat : list()) {
                if (seat.getSeatNumber() == seatNumber) return seat.getTrend();
            }
            return 0;
        }
    }
}
