package prip.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import prip.common.msg.Message;
import prip.od.shared.model.Tournament;

/**
 * STAND-IN server part: the knock-out tournament it runs, held in the client's own Tournament
 * model and told to its followers in TN lines, each change applied here as the client applies it.
 * <p>
 * Eight start numbers, four to a table. An account that takes part gets the first free start number
 * at its login before the first round and gives it up at its logout then; later its status shows
 * whether it is there. Each round (operator or timer) gives a penalty point to every player who is
 * not there, and the better half of each table (fewer penalty points, then lower start number)
 * goes on to the next, seated anew in start number order. Status: 0 away, 1 there, 2 out.
 */
class TournamentRun {

    static final int SIZE = 8;
    static final int AWAY = 0, THERE = 1, OUT = 2;

    private final boolean everyone;
    private final Tournament plan;
    private final Set<ClientSession> followers = new LinkedHashSet<>();
    private int round;

    /** everyone: every login follows the tournament, not only its players. */
    TournamentRun(boolean everyone) {
        this.everyone = everyone;
        Message ini = new Message("TN", "ini");
        ini.addInt(SIZE);
        for (int i = 0; i < SIZE; i++) {
            ini.addString("");
            ini.addInt(AWAY);
            ini.addInt(i / 4 + 1);
            ini.addInt(i % 4);
            ini.addInt(0);
        }
        plan = new Tournament(ini);
    }

    void login(ClientSession s, boolean takesPart) {
        String name = s.account.name;
        int no = plan.findPlayer(name);
        for (int i = 0; i < SIZE && no == -1 && takesPart && round == 0; i++) {
            if (plan.getSeat(i).name == null) change("spi", name, no = i);
        }
        if (no != -1 && plan.getSeat(no).status == AWAY) change("sta", no, THERE);
        if (no == -1 && !everyone) return;
        followers.add(s);
        if (round > 0) s.send(line("rou", round));
        Message ini = new Message("TN", "ini");
        ini.addInt(SIZE);
        for (int i = 0; i < SIZE; i++) {
            Tournament.Seat seat = plan.getSeat(i);
            ini.addString(seat.name);
            for (int value : new int[] { seat.status, seat.table, seat.place, seat.penalty }) ini.addInt(value);
        }
        s.send(ini);
    }

    void logout(ClientSession s) {
        leave(s);
        int no = plan.findPlayer(s.account.name);
        if (no == -1 || plan.getSeat(no).status == OUT) return;
        change("sta", no, AWAY);
        if (round == 0) change("spi", "", no);
    }

    /** TN ric: the session no longer follows the tournament. */
    void leave(ClientSession s) {
        followers.remove(s);
    }

    /** Plays a round; false when at most one player is left in it. */
    boolean nextRound() {
        Map<Integer, List<Tournament.Seat>> tables = new TreeMap<>();
        for (int i = 0; i < SIZE; i++) {
            Tournament.Seat seat = plan.getSeat(i);
            if (seat.name != null && seat.status != OUT) tables.computeIfAbsent(seat.table, t -> new ArrayList<>()).add(seat);
        }
        if (tables.values().stream().mapToInt(List::size).sum() < 2) return false;
        List<Tournament.Seat> stay = new ArrayList<>();
        for (List<Tournament.Seat> table : tables.values()) {
            for (Tournament.Seat seat : table) if (seat.status == AWAY) change("pun", seat.startNumber, 1);
            table.sort(Comparator.comparingInt((Tournament.Seat seat) -> seat.penalty).thenComparingInt(seat -> seat.startNumber));
            for (int i = 0; i < table.size(); i++) {
                if (i < (table.size() + 1) / 2) stay.add(table.get(i));
                else change("sta", table.get(i).startNumber, OUT);
            }
        }
        stay.sort(Comparator.comparingInt(seat -> seat.startNumber));
        for (int i = 0; i < stay.size(); i++) {
            Tournament.Seat seat = stay.get(i);
            if (seat.table != i / 4 + 1 || seat.place != i % 4) change("tab", seat.startNumber, i / 4 + 1, i % 4);
        }
        change("rou", round + 1);
        return true;
    }

    private static Message line(String sub, Object... values) {
        Message msg = new Message("TN", sub);
        for (Object value : values) msg.addValue(value);
        return msg;
    }

    /** Applies a change as the client does and sends it to the followers. */
    private void change(String sub, Object... values) {
        Message msg = line(sub, values);
        switch (sub) {
            case "spi": plan.setPlayer(msg.getInt(2), msg.getString(1).isEmpty() ? null : msg.getString(1)); break;
            case "sta": plan.setStatus(msg.getInt(1), msg.getInt(2)); break;
            case "tab": plan.setTable(msg.getInt(1), msg.getInt(2), msg.getInt(3)); break;
            case "pun": plan.punish(msg.getInt(1), msg.getInt(2)); break;
            default: round = msg.getInt(1);
        }
        for (ClientSession s : followers) s.send(msg);
    }
}
