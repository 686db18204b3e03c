package prip.stub;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import prip.common.msg.Message;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.b.achievements.TableFilterRules;
import prip.od.doko.round.Cell;
import prip.od.doko.round.Table;
import prip.od.game.achievements.tournament.TableManager;

/**
 * STAND-IN server part: the tables of the stand-in and the DK lines of its clients, not the real
 * server's. It opens one table of each kind of the table list at its start (open, starter, league,
 * dodge, list cup, tournament); players open more (OpenTableFreunde, and the private chat rooms of
 * CM ocw/ocwi), which go when their last account leaves. It answers JoinTable, AutoJoinTable,
 * TableAnklopfen and the leader's /einlass, and hands the other lines to the member's table. Every
 * step of the tables is due on a tick (setting doko.stub.pace: ms per step of a game, 1000; at 0
 * the computer players also skip the waits the rules keep between tricks).
 */
class TableService {

    private static final String[] GAMES = { "OD$0,05 pro Punkt", "OD$0,30 pro Punkt", "OD$2,00 pro Punkt",
        "OD$10,00 pro Punkt", "OD$5 Liste", "OD$30 Liste", "OD$200 Liste", "OD$1000 Liste", "24er Liste" };

    private final Object lock;
    private final TableManager tables;
    private final PlayerDirectory league;
    private final long pace = Long.getLong("doko.stub.pace", 1000);
    private final Map<Integer, TableRoom> rooms = new TreeMap<>();
    private final Map<ClientSession, TableRoom> roomOf = new HashMap<>();
    private final Map<String, ClientSession> knockers = new HashMap<>();
    private int privateRooms;

    /** lock: what the server's handling of lines holds (the server itself). */
    TableService(Object lock, TableManager tables, PlayerDirectory league) {
        this.lock = lock;
        this.tables = tables;
        this.league = league;
        Table.mode = 14;   // the type codes, as the client's ServerEventHandler sets them
        Cell.mode = 15;
        String[][] kinds = { { "1", "OD$0,05 pro Punkt", "tf0", "Offener Tisch" }, { "5", "Starter", "", "Starter-Tisch" },
            { "4", "Liga", "h18", "2. Liga" }, { "3", "Dodge", "", "Dodge-Tisch" },
            { "2", "Listenpokal", "", "Listenpokal: 2 Runden, 1 Pflichtsolo" }, { "7", "Turnier", "", "Turniertisch" } };
        for (String[] k : kinds) {
            TableRoom room = new TableRoom(rooms.size() + 1, Integer.parseInt(k[0]), k[1], k[2], k[3], pace);
            room.money = room.kind == 1;
            room.forAll = room.kind != 4;
            if (room.kind == 2) {
                room.rounds = 2;
                room.solos = 1;
            }
            open(room);
        }
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stand-in tables");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(this::tick, 100, pace == 0 ? 10 : 100, TimeUnit.MILLISECONDS);
    }

    private void open(TableRoom room) {
        rooms.put(room.id, room);
        room.open(tables);
    }

    private void tick() {
        synchronized (lock) {
            long now = System.currentTimeMillis();
            for (TableRoom room : rooms.values()) {
                try {
                    if (room.run != null) room.run.tick(now);
                } catch (RuntimeException e) {   // else the timer would stop for good, unseen
                    StandInServer.log("table " + room.id + ": " + e);
                }
            }
        }
    }

    /** A DK line of a logged-in client. */
    void handle(ClientSession from, Message msg) {
        String sub = msg.getString(0);
        TableRoom room = roomOf.get(from);
        if (sub.equals("JoinTable")) {
            join(from, msg.getInt(1));
        } else if (sub.equals("AutoJoinTable")) {
            autoJoin(from, msg.getCount() > 1 ? msg.getInt(1) : -1);
        } else if (sub.equals("TableAnklopfen")) {
            knock(from, rooms.get(msg.getInt(1)));
        } else if (sub.equals("OpenTableFreunde")) {
            openFor(from, msg);
        } else if (room == null) {
            StandInServer.log(from + " at no table: " + msg.toLine());
        } else if (sub.equals("LeaveTable")) {
            TableRoom.Member m = room.member(from);
            if (m.seat() >= 0 && room.run != null) {
                from.send(new Message("DK", "SysMsg", "Das Verlassen eines laufenden Spiels ist nicht möglich."));
            } else {
                leave(from, true);
            }
        } else if (sub.equals("Chat") && msg.getString(1).startsWith("/einlass ")) {
            let(from, room, msg.getString(1).substring(9).trim());
        } else {
            room.handle(room.member(from), msg);
        }
    }

    /** The session's client is gone: it leaves its table. */
    void logout(ClientSession s) {
        knockers.values().remove(s);
        leave(s, false);
    }

    private void leave(ClientSession s, boolean tell) {
        TableRoom room = roomOf.remove(s);
        if (room == null) return;
        room.leave(room.member(s), tell);
        if (room.opened && !room.hasHumans()) {
            rooms.remove(room.id);
            room.entry.call(0);
            tables.callInt(1, tables.getUserCount());   // the counts of the list's tabs
        }
    }

    /** Why the account may not enter: a JoinedTable code, 0 when it may. */
    private int refusal(ClientSession s, TableRoom room) {
        if (room == null) return -3;
        if (roomOf.get(s) == room) return -1;
        if (roomOf.containsKey(s)) return -2;
        String name = s.account.name;
        boolean friend = name.equalsIgnoreCase(room.leader) || room.admitted.contains(name.toLowerCase());
        for (TableRoom.Member m : room.members) {
            if (m.session == null) continue;
            if (m.session.account.getList("ignore").stream().anyMatch(name::equalsIgnoreCase)) return -5;
            if (s.account.getList("ignore").stream().anyMatch(m.name::equalsIgnoreCase)) return -6;
            friend |= m.session.account.getList("friends").stream().anyMatch(name::equalsIgnoreCase);
        }
        if (room.friendsOnly && !friend) return -8;
        return room.entry.checkEntry(s.context, league, s.account.getInt("rank")) < 0 ? -7 : 0;
    }

    private void join(ClientSession s, int id) {
        TableRoom room = rooms.get(id);
        int code = refusal(s, room);
        if (code < 0) {
            refuse(s, code, id);
            return;
        }
        roomOf.put(s, room);
        LeagueClassInfo info = league.getClassInfo(s.account.name);
        room.admit(s, info == null ? 1 : info.getRating(), s.account.getInt("balance"));
    }

    private static void refuse(ClientSession s, int code, int id) {
        Message msg = new Message("DK", "JoinedTable");
        msg.addInt(code);
        msg.addInt(id);
        s.send(msg);
    }

    /**
     * AutoJoinTable: the table of the kind (of the table given, else any kind open to all) that the
     * account may enter with the most accounts seated and a seat free or held by a computer
     * player; it joins and sits down.
     */
    private void autoJoin(ClientSession s, int id) {
        int kind = rooms.containsKey(id) ? rooms.get(id).kind : -1;
        TableRoom best = null;
        int most = -1;
        for (TableRoom room : rooms.values()) {
            if ((kind >= 0 ? room.kind != kind : room.friendsOnly) || room.run != null || refusal(s, room) != 0) continue;
            int seated = 0;
            for (TableRoom.Member m : room.members) if (m.seat() >= 0 && m.session != null) seated++;
            if (seated < room.players && seated > most) {
                best = room;
                most = seated;
            }
        }
        if (best == null) {
            refuse(s, -7, id);
            return;
        }
        join(s, best.id);
        best.sitIn(best.member(s));
    }

    /** TableAnklopfen: the leader of a friends-only table is asked (account call 50). */
    private void knock(ClientSession s, TableRoom room) {
        TableRoom.Member leader = null;
        if (room != null) for (TableRoom.Member m : room.members) if (m.session != null && m.name.equalsIgnoreCase(room.leader)) leader = m;
        if (leader == null) {
            s.send(new Message("CS", "ServerMsg", room == null ? "Dieser Tisch wurde aufgelöst."
                : "Der Tischleiter " + room.leader + " ist nicht am Tisch."));
            return;
        }
        knockers.put(s.account.name.toLowerCase(), s);
        leader.session.context.call(50, String.valueOf(room.id), s.account.name);
    }

    /** /einlass name: the leader lets a player in; a player who knocked is told (account call 51). */
    private void let(ClientSession from, TableRoom room, String name) {
        if (!from.account.name.equalsIgnoreCase(room.leader)) {
            from.send(new Message("DK", "SysMsg", "Nur der Tischleiter kann Spieler einlassen."));
            return;
        }
        room.admitted.add(name.toLowerCase());
        ClientSession guest = knockers.remove(name.toLowerCase());
        if (guest != null) guest.context.callInt(51, room.id);
    }

    /**
     * CM ocw/ocwi: a private chat is a friends-only room of its own number (1000 and up), led by
     * the account that asks, the guest (or null) let in. Both are told (account call 51), upon
     * which their clients join the room.
     */
    void privateChat(ClientSession from, ClientSession guest) {
        TableRoom room = new TableRoom(1000 + ++privateRooms, 1, "Privatchat", "", "Privatchat von " + from.account.name, pace);
        room.leader = from.account.name;
        room.friendsOnly = true;
        room.opened = true;
        if (guest != null) room.admitted.add(guest.account.name.toLowerCase());
        open(room);
        from.context.callInt(51, room.id);
        if (guest != null && guest != from) guest.context.callInt(51, room.id);
    }

    /**
     * OpenTableFreunde: visibility, game 0..8, without nines, second ♥10, throwing, convention,
     * seats (list players 4..6, else rotation seats, which the stand-in does not keep). The
     * account's choices are checked as its dialog checks them (TableFilterRules); the new table
     * is put into the list and the account joins it as its leader.
     */
    private void openFor(ClientSession s, Message msg) {
        int game = msg.getInt(2);
        int seats = msg.getInt(7);
        if (roomOf.containsKey(s) || game < 0 || game > 8 || seats < 0 || seats > 2
                || TableFilterRules.evaluate(s.context, -1, game, new int[] { -1, -1, -1 }, -1, -1) != 1) {
            s.send(new Message("CS", "ServerMsg", "Diesen Tisch kannst Du nicht eröffnen."));
            return;
        }
        int id = 1;
        while (rooms.containsKey(id)) id++;
        boolean friends = msg.getString(1).equals("1");
        TableRoom room = new TableRoom(id, 1, GAMES[game], "tf" + Math.min(game, 4),
            (friends ? "Freundetisch von " : "Offener Tisch von ") + s.account.name, pace);
        room.leader = s.account.name;
        room.friendsOnly = friends;
        room.opened = true;
        room.money = game < 4;
        for (int i = 0; i < 3; i++) room.flags[i] = msg.getString(3 + i).equals("1");
        room.convention = msg.getInt(6);
        if (game >= 4) {
            room.players = 4 + seats;
            room.rounds = game == 8 ? 24 / room.players - 1 : 3;
            room.solos = 1;
        }
        open(room);
        join(s, id);
    }
}
