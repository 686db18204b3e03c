package prip.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import prip.common.msg.Message;
import prip.common.net.event.ServerRoot;
import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.b.achievements.GameContext;
import prip.od.common.core.Player;
import prip.od.common.core.TableInfo;
import prip.od.doko.round.Calc;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.RoundTracker;
import prip.od.doko.round.Table;
import prip.od.doko.scoring.Scorecard;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.game.achievements.tournament.TournamentSeat;

/**
 * STAND-IN server part: one table of the stand-in, not the real server's. It is a row of the table
 * list (a TournamentSeat of root b), the joined table's info (root h named by its number: TableInfo
 * and its Players) and the game table (root f: round.Table and its Cells); both roots go to the
 * table's members only. Members are the accounts that joined and, once an account sits down, the
 * computer players that take the other seats. A list table (rounds > 0) plays its games one after
 * the other once all are ready, scored in the game table's Scorecard.
 */
class TableRoom {

    /** A member: an account's session, or a computer player (no session). */
    static class Member {
        final String name;
        final ClientSession session;
        Player player;
        int watched = -1;
        int games, points;

        Member(String name, ClientSession session) {
            this.name = name;
            this.session = session;
        }

        int seat() {
            int state = player.getSeatState();
            return state <= 5 ? state : -1;
        }
    }

    final int id, kind;
    final long pace;
    final TableInfo info = new TableInfo();
    final Table game = new Table();
    final List<Member> members = new ArrayList<>();
    final Set<String> admitted = new HashSet<>();
    TournamentSeat entry;
    GameRun run;
    private ServerRoot infoRoot, gameRoot;

    // set before open()
    String typeName, rules, label, leader = "";
    boolean friendsOnly, opened, money, forAll = true;
    boolean[] flags = new boolean[3];
    int convention, players = 4, rounds, solos;

    private int playerIds, gameNo, dealer = 3;

    TableRoom(int id, int kind, String typeName, String rules, String label, long pace) {
        this.id = id;
        this.kind = kind;
        this.typeName = typeName;
        this.rules = rules;
        this.label = label;
        this.pace = pace;
    }

    /** Puts the table into the list and makes its two roots. */
    void open(TableManager tables) {
        tables.call(2, String.valueOf(id), String.valueOf(kind), typeName, rules, "0");
        entry = tables.getTable(id);
        entry.setTournamentName(label);
        entry.setCapacity(players);
        entry.setNote(leader);
        entry.setLocked(forAll);
        if (rounds > 0) {
            entry.setScores(rounds, solos);
            entry.setRotationSeats(players - 4);
        }
        for (int i = 0; i < 3; i++) if (flags[i]) entry.setSeatFlag(i, true);
        if (convention > 0) entry.setConventionFilter(convention);

        String[] fields = { String.valueOf(id), typeName, label, money ? "1" : "0", leader, "0" };
        for (int i = 0; i < fields.length; i++) info.setString(i, fields[i]);
        for (int i = 0; i <= Table.MAX_SLOT; i++) game.addItem(0);
        if (rounds > 0) {
            game.setInt(0, 1);
            game.setInt(1, players - 4);
            game.setInt(3, rounds);
            game.setInt(4, solos);
        }
        game.setBoolean(8, flags[0]);
        game.setBoolean(9, flags[2]);
        game.setBoolean(10, flags[1]);
        infoRoot = ServerRoot.bind("h", String.valueOf(id), info, this::send);
        gameRoot = ServerRoot.bind("f", "", game, this::send);
    }

    boolean isList() {
        return rounds > 0;
    }

    /** The room type of JoinedTable: 1 league, 2 dodge, 3 list cup, 4 tournament, 0 other. */
    int roomType() {
        return kind == 4 ? 1 : kind == 3 ? 2 : kind == 2 ? 3 : kind == 7 ? 4 : 0;
    }

    void send(Message msg) {
        for (Member m : members) if (m.session != null) m.session.send(msg);
    }

    Member member(ClientSession s) {
        for (Member m : members) if (m.session == s) return m;
        return null;
    }

    private Member byName(String name) {
        for (Member m : members) if (m.name.equalsIgnoreCase(name)) return m;
        return null;
    }

    private Member atSeat(int seat) {
        for (Member m : members) if (m.seat() == seat) return m;
        return null;
    }

    boolean hasHumans() {
        for (Member m : members) if (m.session != null) return true;
        return false;
    }

    boolean isBot(int seat) {
        Member m = atSeat(seat);
        return m != null && m.session == null;
    }

    /** The seat's computer player owes its mandatory solo now, the list having no other game left. */
    boolean owesSolo(int seat) {
        Scorecard card = game.getRules();
        return card != null && card.getNextGameIndex() >= card.toMatrix().firstFreeSlot() && card.findSoloSeat() == seat;
    }

    // joining and leaving

    /** The account enters: the roots, its player, JoinedTable, ZKAll, the greeting and the points. */
    void admit(ClientSession s, int rating, int balance) {
        Member m = new Member(s.account.name, s);
        members.add(m);
        s.context.setInt(GameContext.TABLE_ID, id);
        s.send(infoRoot.snapshot());
        s.send(gameRoot.snapshot());
        m.player = addPlayer(m.name, rating, balance);
        Message joined = new Message("DK", "JoinedTable");
        joined.addInt(1);
        joined.addInt(id);
        joined.addInt(roomType());
        s.send(joined);
        s.send(new Message("DK", "ZKAll"));
        for (Member k : members) if (k.watched >= 0) s.send(kibitzLine("AddKbzCl", k));
        s.send(chatLine("TableMaster: Willkommen an Tisch " + id + " (" + typeName + "). Setz Dich mit dem Platz-Knopf an den Tisch.", 255, 255, 0));
        points();
    }

    private Player addPlayer(String name, int rating, int balance) {
        int pid = playerIds++;
        info.call(2, String.valueOf(pid), "6", String.valueOf(rating), name);
        Player p = (Player) info.getItem(0, pid);
        if (balance > 0) p.setInt(6, balance);
        return p;
    }

    /** The member leaves the table (a running game or list he sits in ends); told with YouLeave when asked. */
    void leave(Member m, boolean tell) {
        if (run != null && m.seat() >= 0) run.abort();
        vacate(m);
        if (m.watched >= 0) send(kibitzLine("RemKbzCl", m));
        members.remove(m);
        info.call(3, m.name);
        if (m.session != null && tell) m.session.send(new Message("DK", "YouLeave"));
        if (m.session != null) m.session.context.setInt(GameContext.TABLE_ID, 0);
        if (run == null) fillBots();
    }

    // seats

    String sitIn(Member m) {
        if (m.seat() >= 0) return "Du sitzt bereits am Tisch.";
        if (run != null) return "Es läuft gerade ein Spiel. Bitte warte bis zu seinem Ende.";
        int seat = MoveValidator.findFreeSlot(game, null);
        for (int s = 0; s < players && seat < 0; s++) if (isBot(s)) seat = s;
        if (seat < 0) return "Alle Plätze an diesem Tisch sind besetzt.";
        Member bot = atSeat(seat);
        if (bot != null) {
            vacate(bot);
            members.remove(bot);
            info.call(3, bot.name);
        }
        if (m.watched >= 0) stopKibitz(m);
        takeSeat(m, seat);
        fillBots();
        return null;
    }

    String standUp(Member m) {
        if (m.seat() < 0) return "Du sitzt nicht am Tisch.";
        if (run != null) return "Das Verlassen eines laufenden Spiels ist nicht möglich.";
        vacate(m);
        fillBots();
        return null;
    }

    private void takeSeat(Member m, int seat) {
        m.player.call(0, String.valueOf(seat));
        m.player.setInt(3, -1);
        game.getPlayer(seat).setFree(false);
        entry.setPlayerName(seat + 1, m.name);
    }

    private void vacate(Member m) {
        int seat = m.seat();
        if (seat < 0) return;
        for (Member k : members) if (k.watched == seat) stopKibitz(k);
        m.player.call(0, "6");
        m.player.setInt(3, -1);
        game.getPlayer(seat).setReady(false);
        game.getPlayer(seat).setFree(true);
        entry.setPlayerName(seat + 1, "");
    }

    /** While an account sits at the table the computer players take the free seats, ready at once; else they go. */
    private void fillBots() {
        boolean human = false;
        for (Member m : members) human |= m.session != null && m.seat() >= 0;
        for (Member m : new ArrayList<>(members)) {
            if (m.session != null || human) continue;
            vacate(m);
            members.remove(m);
            info.call(3, m.name);
        }
        for (int seat = 0; human && seat < players; seat++) {
            if (game.getPlayer(seat).isOccupied()) continue;
            int n = 1;
            while (byName("Computer" + n) != null) n++;
            Member bot = new Member("Computer" + n, null);
            members.add(bot);
            bot.player = addPlayer(bot.name, 1, 0);
            takeSeat(bot, seat);
            game.getPlayer(seat).setReady(true);
        }
    }

    /** /ready: the seat is ready (MoveValidator.checkReady); a game starts when all are. */
    String ready(Member m) {
        int seat = m.seat();
        int check = seat < 0 ? -2 : MoveValidator.checkReady(game, seat);
        if (check != 1) {
            return check == -2 ? "Du sitzt nicht am Tisch." : check == -3 ? "Du hast Dich bereits bereit gemeldet."
                 : check == -5 ? "Es sind noch nicht alle Plätze besetzt." : "Du kannst Dich jetzt nicht bereit melden.";
        }
        game.getPlayer(seat).setReady(true);
        if (MoveValidator.isFull(game) && MoveValidator.countReady(game) == MoveValidator.slotCount(game)) startGame();
        return null;
    }

    private void startGame() {
        if (isList() && game.getGamePhase() == 0) game.callTriple(1, players, rounds, solos);
        info.callInt(1, ++gameNo);
        if (!isList()) {
            dealer = (dealer + 1) % 4;
            game.setInt(5, dealer);
        }
        for (int seat = 0; seat < players; seat++) {
            info.setString(8 + seat, atSeat(seat).name);
            game.getPlayer(seat).setBoolean(3, false);   // a new game: no seat has named its game yet
        }
        entry.setReady(true);
        run = new GameRun(this);
        if (isList()) entry.setRound(game.getRules().getGameCount() + 1);
    }

    /** The game table's phase (field 2); the phases the window announces also as NewGamePhase. */
    void phase(int phase) {
        game.setInt(2, phase);
        if (phase == 2 || phase == 3 || phase >= 6 && phase <= 8) send(new Message("DK", "NewGamePhase", String.valueOf(phase)));
    }

    /** Phase 9: each player's share. */
    void scoreGame() {
        RoundTracker result = new RoundTracker(game.getRound());
        int value = result.pointsAwarded();
        for (int pos = 0; pos < 4; pos++) {
            Member m = atSeat(run.seatOf(pos));
            int party = result.getParty(pos);
            int alone = party == 1 ? result.getReCount() : result.getKontraCount();
            m.games++;
            m.points += (party == 1 ? value : -value) * (alone == 1 ? 3 : 1);
        }
    }

    /** After the result (or an abort): a list goes on with its next game, else the table waits for the ready players. */
    void gameOver() {
        boolean aborted = game.getGamePhase() == 11;
        run = null;
        if (isList() && !aborted) game.callArray(4, game.getRules().scoreGame(game.getRound()));
        if (isList() && !aborted && !game.getRules().isFull()) {
            startGame();
        } else {
            if (isList() && !aborted) {
                StringBuilder text = new StringBuilder("<html>Die Liste ist beendet.");
                for (int seat = 0; seat < players; seat++)
                    text.append("<br>").append(atSeat(seat).name).append(": ").append(game.getRules().getPlayerScore(seat));
                send(new Message("DK", "PopUp", text + "</html>"));
            }
            phase(0);
            game.call(0);
            entry.setReady(false);
            entry.setRound(0);
            fillBots();
            for (Member m : members) if (m.session == null) game.getPlayer(m.seat()).setReady(true);
        }
        points();
    }

    /** ATmePts: name, games and points of each member who plays or played here (list points from the Scorecard). */
    private void points() {
        Message msg = new Message("DK", "ATmePts");
        Scorecard card = game.getRules();
        for (Member m : members) {
            if (m.seat() < 0 && m.games == 0) continue;
            msg.addString(m.name);
            msg.addInt(m.games);
            msg.addInt(card != null && m.seat() >= 0 && m.seat() < card.getPlayers() ? card.getPlayerScore(m.seat()) : m.points);
        }
        send(msg);
    }

    /** What the window's seat (or a kibitzer of it) gets: its hand's cards. */
    void toSeat(int seat, Message msg) {
        for (Member m : members) if (m.session != null && (m.seat() == seat || m.watched == seat)) m.session.send(msg);
    }

    // chat and kibitzing

    static Message chatLine(String text, int r, int g, int b) {
        Message msg = new Message("DK", "PblcBrdcst");
        for (int v : new int[] { 0, 12, r, g, b }) msg.addInt(v);
        msg.addString(text);
        return msg;
    }

    /** A chat line to every member; a seated writer's also as a bubble at his seat. */
    void chat(Member from, String text) {
        String line = from.name + " [" + new SimpleDateFormat("HH:mm").format(new Date()) + "]: " + text;
        for (Member m : members) if (m.session != null) m.session.send(m == from ? chatLine(line, 135, 206, 250) : chatLine(line, 255, 255, 255));
        if (from.seat() >= 0) {
            Message bubble = new Message("DK", "Bbl", String.valueOf(from.seat()));
            bubble.addString(text);
            send(bubble);
        }
    }

    private static Message kibitzLine(String type, Member m) {
        Message msg = new Message("DK", type, m.name);
        msg.addInt(m.watched);
        return msg;
    }

    /** PLKieb: a spectator watches a seated player's hand, unless that player forbids it (setting keinkiebitz). */
    String kibitz(Member m, String name) {
        Member target = byName(name);
        if (m.seat() >= 0) return "Du sitzt am Tisch und kannst nicht kiebitzen.";
        if (target == null || target.seat() < 0) return name + " sitzt nicht am Tisch.";
        String[] settings = target.session == null ? new String[0] : target.session.account.get("settings", "").split(",");
        if (settings.length > 3 && settings[3].equals("1")) return target.name + " möchte nicht, dass jemand kiebitzt.";
        if (m.watched >= 0) send(kibitzLine("RemKbzCl", m));
        m.watched = target.seat();
        m.session.send(new Message("DK", "KbzOn", String.valueOf(m.watched)));
        int pos = run == null ? -1 : run.posOf(m.watched);
        if (pos >= 0 && run.hand(pos) != null) {
            CardStack hand = Calc.sortStandard(run.hand(pos), 0);
            for (int i = 0; i < hand.size(); i++) m.session.send(GameRun.cardLine("NewActPlayCard", hand.get(i)));
        }
        send(kibitzLine("AddKbzCl", m));
        return null;
    }

    String stopKibitz(Member m) {
        if (m.watched < 0) return "Du kiebitzt gerade nicht.";
        send(kibitzLine("RemKbzCl", m));
        m.watched = -1;
        m.session.send(new Message("DK", "KbzOff"));
        return null;
    }

    /** A DK line of a member, but those of the list (join, knock, open), LeaveTable and /einlass. */
    void handle(Member m, Message msg) {
        String sub = msg.getString(0);
        int seat = m.seat();
        String refusal;
        if (sub.equals("Chat")) {
            String text = msg.getString(1);
            if (text.equals("/ready")) refusal = ready(m);
            else if (text.equals("/sitin")) refusal = sitIn(m);
            else if (text.equals("/kiebstop")) refusal = stopKibitz(m);
            else if (text.startsWith("/")) refusal = "Unbekannter Befehl: " + text;
            else if (text.isEmpty()) refusal = null;
            else {
                chat(m, text);
                refusal = null;
            }
        } else if (sub.equals("SitOut")) {
            refusal = standUp(m);
        } else if (sub.equals("PLKieb")) {
            refusal = kibitz(m, msg.getString(1));
        } else if (run == null) {
            refusal = "Es läuft gerade kein Spiel.";
        } else if (seat < 0) {
            refusal = "Du spielst nicht mit.";
        } else if (sub.startsWith("Abheben")) {
            refusal = run.cut(seat, List.of("AbhebenOben", "AbhebenMitte", "AbhebenUnten").indexOf(sub));
        } else if (sub.equals("PlayerCalls")) {
            refusal = run.call(seat, msg.getInt(1));
        } else if (sub.equals("PlaySolo")) {
            int code = run.solo(seat, msg.getInt(1));
            if (code < 0) m.session.send(new Message("DK", "PlaySoloError", String.valueOf(code)));
            refusal = null;
        } else if (sub.equals("PlayCard")) {
            // a second PlayCard of the last card (the window's automatic play) finds the hand empty
            int pos = run.posOf(seat);
            refusal = pos >= 0 && run.hand(pos) != null && run.hand(pos).size() == 0 ? null
                    : run.card(seat, new Card(msg.getInt(1), msg.getInt(2)));
        } else if (sub.equals("AnAbsage")) {
            refusal = run.announce(seat, msg.getInt(1));
        } else if (sub.equals("Zoegern")) {
            refusal = run.hesitate(seat);
        } else {
            refusal = "Unbekannter Befehl: " + sub;
        }
        if (refusal != null) m.session.send(new Message("DK", "SysMsg", refusal));
    }
}
