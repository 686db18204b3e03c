package prip.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import prip.common.msg.Message;
import prip.common.net.event.Event;
import prip.common.net.event.ServerRoot;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.LeagueClassInfo;
import prip.od.b.achievements.Player;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.data.client.PlayerStore;
import prip.od.data.client.RecordStore;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.shared.model.ServerInfo;

/**
 * STAND-IN for the game server, which is not part of this project. It serves the client on this
 * machine so that its jobs can be run and tested: the GS handshake, re-login with the resending of
 * missed lines, the life signal, the account login (accounts from a file of its own), the lobby
 * (chat, player list, private chat, settings) and a tournament. The state is held in the project's
 * own model classes, whose changes reach the clients as Z lines. Every answer is computed from what
 * the client sends and from the stand-in's own state.
 * <p>
 * It listens on 127.0.0.1. Settings (system properties): {@code doko.stub.port} (8766, or the first
 * argument), {@code doko.stub.accounts} (stubs/accounts.txt), {@code doko.stub.maxLogins} (100;
 * further logins wait in the login queue), {@code doko.stub.tournament} (false: only its players
 * follow the tournament, true: every login), {@code doko.stub.roundSeconds} (0: a tournament round
 * only on the operator's command), {@code doko.stub.role} (0: the server's role in ServerInfo).
 * Operator commands on standard input: {@code logout <name>} (GS 1 to the account's client),
 * {@code drop} (cut every socket), {@code round}.
 */
public class StandInServer implements Runnable {

    /** The fields of SS Info 8 and the names of SS ChgSettings, in order. */
    static final String[] SETTINGS =
        { "sfx", "avatar", "lastcard", "keinkiebitz", "autoabheben", "schnhand", "hakagroe", "hakasort", "chataus" };
    /** The account keys of the fields of GameContext.Settings. */
    static final String[] ACCOUNT_SETTINGS = { "passhidden", "joinmode" };
    static final long DETACHED_MS = 60_000;

    private final ServerSocket serverSocket;
    private final Map<String, ClientSession> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in timer");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final int maxLogins = Integer.getInteger("doko.stub.maxLogins", 100);
    private final List<ClientSession> loggedIn = new ArrayList<>();
    private final List<ClientSession> queue = new ArrayList<>();
    private long queueWaitMs, lastAdmission;
    private int queueAdmissions;

    // the state every logged-in client holds, as Z lines
    private final TableManager tables = new TableManager();
    private final PlayerStore players = new PlayerStore();
    private final RecordStore records = new RecordStore();
    private final PlayerDirectory league = new PlayerDirectory();
    private final ServerInfo serverInfo = new ServerInfo();
    private final TournamentRun tournament = new TournamentRun(Boolean.getBoolean("doko.stub.tournament"));
    private final TableService tableService = new TableService(this, tables, league);
    private final List<ServerRoot> shared = new ArrayList<>();

    public StandInServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("doko.stub.accounts", "stubs/accounts.txt"));
        if (Files.exists(file)) accounts.putAll(Account.load(file));
        else log("no accounts file " + file.toAbsolutePath());
        buildState();
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        timer.scheduleAtFixedRate(this::sweep, 5, 5, TimeUnit.SECONDS);
        int round = Integer.getInteger("doko.stub.roundSeconds", 0);
        if (round > 0) timer.scheduleAtFixedRate(this::nextRound, round, round, TimeUnit.SECONDS);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                                   : Integer.getInteger("doko.stub.port", 8766);
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getPort());
        VersionFile.start();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) server.command(line.trim().split("\\s+"));
            } catch (IOException e) {
                // no console
            }
        }, "stand-in console");
        console.setDaemon(true);
        console.start();
        server.run();
    }

    /** Starts the accept loop on a daemon thread; for tests and embedding. */
    public StandInServer start() {
        Thread t = new Thread(this, "stand-in accept");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Thread(new ClientLink(this, socket), "stand-in link").start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) log("accept failed: " + e);
            }
        }
    }

    public void close() throws IOException {
        timer.shutdownNow();
        serverSocket.close();
        for (ClientSession s : sessions.values()) s.drop();
    }

    /** Cuts every client's socket, as a broken network would; the sessions stay for re-login. */
    public void dropConnections() {
        for (ClientSession s : sessions.values()) s.drop();
    }

    /** Orders the account's client to log out (GS 1); false when it is not logged in. */
    public synchronized boolean logout(String name) {
        ClientSession s = sessionOf(accounts.get(name.toLowerCase(Locale.ROOT)));
        if (s != null) endSession(s, 1);
        return s != null;
    }

    /** Plays a round of the tournament; false when it is over. */
    public synchronized boolean nextRound() {
        return tournament.nextRound();
    }

    void command(String[] words) {
        if (words[0].equals("logout") && words.length > 1) log(logout(words[1]) ? "logged out" : "not logged in");
        else if (words[0].equals("drop")) dropConnections();
        else if (words[0].equals("round")) log(nextRound() ? "next round" : "the tournament is over");
        else if (AccountNotices.command(this, this::loggedInSession, words)) return;
        else log("commands: logout <name>, drop, round");
    }

    ClientSession newSession() {
        ClientSession s = new ClientSession("c" + nextId.getAndIncrement());
        sessions.put(s.getId(), s);
        return s;
    }

    ClientSession findSession(String id) {
        return sessions.get(id);
    }

    /** The records and the league from the accounts, then each shared root bound to the clients. */
    private void buildState() {
        int leagueGames = 0;
        for (Account acc : accounts.values()) {
            Event record = records.addItem(0);
            record.setString(Player.NAME, acc.name);
            record.setString(Player.GAMES, acc.get("games", "0"));
            if (acc.get("class", null) == null) continue;
            league.addItem(0).call(0, acc.name, acc.get("class", ""), acc.get("rating", "0"),
                acc.get("lgames", "0"), acc.get("lgames", "0"), "0");
            leagueGames += acc.getInt("lgames");
        }
        // each class's seats, best rating first
        List<Event> members = new ArrayList<>(league.getList(0));
        members.sort((a, b) -> ((LeagueClassInfo) b).getRating() - ((LeagueClassInfo) a).getRating());
        Map<Integer, Integer> seats = new HashMap<>();
        for (Event e : members) {
            LeagueClassInfo member = (LeagueClassInfo) e;
            int seat = seats.merge(member.getLeagueClass(), 1, Integer::sum);
            league.addItem(1).call(0, String.valueOf(member.getLeagueClass()), String.valueOf(seat), member.getName());
        }
        // The season: the year twice, plus one for the winter season from October to March.
        LocalDate today = LocalDate.now();
        int winterYear = today.getMonthValue() <= 3 ? today.getYear() - 1 : today.getYear();
        league.setInt(PlayerDirectory.SEASON_ID, today.getMonthValue() >= 4 && today.getMonthValue() <= 9
                ? today.getYear() * 2 : winterYear * 2 + 1);
        league.setInt(PlayerDirectory.SEASON_GAMES, leagueGames / 4);
        league.setInt(PlayerDirectory.ANNOUNCEMENT_STATUS, 1);
        serverInfo.setInt(ServerInfo.ROLE, Integer.getInteger("doko.stub.role", 0));
        shared.add(ServerRoot.bind("b", "", tables, this::sendToLoggedIn));
        shared.add(ServerRoot.bind("d", "", players, this::sendToLoggedIn));
        shared.add(ServerRoot.bind("e", "", records, this::sendToLoggedIn));
        shared.add(ServerRoot.bind("g", "", serverInfo, this::sendToLoggedIn));
        shared.add(ServerRoot.bind("i", "", league, this::sendToLoggedIn));
    }

    private void sendToLoggedIn(Message msg) {
        for (ClientSession s : loggedIn) s.send(msg);
    }

    /** The session of the account, logged in or queued, or null. */
    private ClientSession sessionOf(Account acc) {
        for (List<ClientSession> list : List.of(loggedIn, queue))
            for (ClientSession s : list) if (s.account == acc) return s;
        return null;
    }

    private ClientSession loggedInSession(String name) {
        for (ClientSession s : loggedIn) if (s.account.name.equalsIgnoreCase(name)) return s;
        return null;
    }

    /** A message other than GS from a client. */
    synchronized void handle(ClientSession from, Message msg) {
        if (AccountNotices.handle(from, msg, this::loggedInSession)) return;
        String sub = msg.getString(0);
        switch (msg.getType() + " " + sub) {
            case "CS LoginRequest": login(from, msg.getString(1), msg.getString(2)); return;
            case "CS LogoutRequest": endSession(from, 3); return;
            case "CS ClientAgent": case "CS ClientVersion": case "CS SessionID":
            case "CS ClientError": case "CS Umfrage":
                log(from + " " + sub + ": " + msg.getString(1));
                return;
            default:
        }
        if (!loggedIn.contains(from)) {
            log(from + " not logged in: " + msg.toLine());
            return;
        }
        Account acc = from.account;
        if (msg.getType().equals("CT") && sub.equals("PblcBrdcst")) {
            chat(from, msg.getString(1));
        } else if (msg.getType().equals("CM") && (sub.equals("ocw") || sub.equals("ocwi"))) {
            privateChat(from, sub.equals("ocwi") ? msg.getString(1) : null);
        } else if (msg.getType().equals("SS") && sub.equals("ChgSettings")) {
            int i = List.of(SETTINGS).indexOf(msg.getString(1));
            String[] values = settings(acc);
            if (i >= 0) values[i] = msg.getString(2);
            acc.put("settings", String.join(",", values));
        } else if (msg.getType().equals("SS") && sub.equals("ChgKannES")) {
            acc.put("rank", msg.getString(1));
        } else if (msg.getType().equals("TN") && sub.equals("ric")) {
            tournament.leave(from);
        } else if (msg.getType().equals("ZKC") && msg.getInt(0) == -1 && msg.getInt(1) < ACCOUNT_SETTINGS.length) {
            // a field of the account's settings (id 3), changed by the client
            acc.put(ACCOUNT_SETTINGS[msg.getInt(1)], msg.getString(2));
            if (!from.context.getSettings().getString(msg.getInt(1)).equals(msg.getString(2)))
                from.context.getSettings().setString(msg.getInt(1), msg.getString(2));
        } else if (msg.getType().equals("DK")) {
            tableService.handle(from, msg);
        } else {
            log(from + " unhandled " + msg.toLine());
        }
    }

    private static String[] settings(Account acc) {
        return acc.get("settings", "1,1,0,0,0,0,0,0,0").split(",");
    }

    private void login(ClientSession s, String name, String password) {
        if (s.account != null) {
            if (queue.contains(s)) sendQueue(s, "LoginQueue");
            return;
        }
        Account acc = accounts.get(name.toLowerCase(Locale.ROOT));
        String denied = acc == null ? "AccountUnknown"
                      : !acc.password.equals(password) ? "WrongPW" : acc.get("status", null);
        ClientSession other = denied == null ? sessionOf(acc) : null;
        if (other != null && other.detachedFor(System.currentTimeMillis()) == 0) denied = "LoggedIn";
        else if (other != null) endSession(other, 0);   // its client went away without logging out
        if (denied != null) {
            s.send(new Message("CS", "LoginDenied", denied));
            return;
        }
        s.account = acc;
        if (loggedIn.size() < maxLogins) {
            admit(s);
            return;
        }
        s.queuedSince = System.currentTimeMillis();
        queue.add(s);
        sendQueue(s, "LoginQueue");
    }

    /** The position and the waiting time: the mean time an admission from the queue took, -1 before one. */
    private void sendQueue(ClientSession s, String type) {
        int position = queue.indexOf(s) + 1;
        Message msg = new Message("CS", type);
        msg.addInt(position);
        msg.addInt(queueAdmissions == 0 ? -1 : (int) (position * queueWaitMs / queueAdmissions / 1000));
        s.send(msg);
    }

    /** The login: the shared state, the account (its call 1 opens the lobby), settings, lists. */
    private void admit(ClientSession s) {
        Account acc = s.account;
        loggedIn.add(s);
        for (ServerRoot root : shared) s.send(root.snapshot());
        players.call(0, acc.name, acc.get("role", "0"), acc.get("level", "0"));
        tables.callInt(1, loggedIn.size());
        GameContext context = new GameContext();
        context.setString(GameContext.NAME, acc.name);
        context.setString(GameContext.TABLE_ID, acc.get("table", "0"));
        context.setString(GameContext.ACCESS, acc.get("access", "0"));
        context.setString(GameContext.GAMES, acc.get("games", "0"));
        context.setString(GameContext.BALANCE, acc.get("balance", "0"));
        for (int i = 0; i < ACCOUNT_SETTINGS.length; i++)
            context.getSettings().setString(i, acc.get(ACCOUNT_SETTINGS[i], "0"));
        s.context = context;
        ServerRoot.bind("a", "", context, s::send);
        context.call(1);

        Message rank = new Message("SS", "Info", "5");
        rank.addString(acc.get("rank", "0"));
        s.send(rank);
        Message info = new Message("SS", "Info", "8");
        for (String value : settings(acc)) info.addString(value);
        s.send(info);
        Message list = new Message("DG", "list");
        for (ClientSession other : loggedIn) list.addString(other.account.name);
        s.send(list);
        for (ClientSession other : loggedIn) if (other != s) other.send(new Message("DG", "upd", acc.name));
        for (String kind : new String[] { "friends", "ignore" }) {
            Message fl = new Message("FL", kind);
            for (String name : acc.getList(kind)) fl.addString(name);
            s.send(fl);
        }
        tournament.login(s, acc.get("turnier", "0").equals("1"));
        log(s + " logged in");
    }

    /** Ends a session: GS gsCode to its client (0 none), then the account leaves or its place in the queue. */
    synchronized void endSession(ClientSession s, int gsCode) {
        sessions.remove(s.getId());
        s.close(gsCode);
        if (queue.remove(s)) {
            for (ClientSession q : queue) sendQueue(q, "LoginQueuePos");
            return;
        }
        if (!loggedIn.remove(s)) return;
        String name = s.account.name;
        players.call(1, name);
        tables.callInt(1, loggedIn.size());
        sendToLoggedIn(new Message("DG", "upd", "-" + name));
        tournament.logout(s);
        tableService.logout(s);
        log(s + " logged out");
        if (queue.isEmpty() || loggedIn.size() >= maxLogins) return;
        ClientSession next = queue.remove(0);
        long now = System.currentTimeMillis();
        queueWaitMs += now - Math.max(lastAdmission, next.queuedSince);
        queueAdmissions++;
        lastAdmission = now;
        admit(next);
        for (ClientSession q : queue) sendQueue(q, "LoginQueuePos");
    }

    /**
     * The line goes to every logged-in client: "name [time]: text", for the lobby's black chat
     * panel white, the client's own lines light blue, staff lines light red and bold.
     */
    private void chat(ClientSession from, String text) {
        int role = from.account.getInt("role");
        String line = from.account.name + " [" + new SimpleDateFormat("HH:mm").format(new Date()) + "]: " + text;
        for (ClientSession s : loggedIn) {
            Message msg = new Message("CT", "PblcBrdcst");
            msg.addInt(role > 0 ? 1 : 0);   // font style
            msg.addInt(12);                 // font size
            int[] rgb = s == from ? new int[] { 128, 192, 255 } : role > 0 ? new int[] { 255, 96, 96 } : new int[] { 255, 255, 255 };
            for (int c : rgb) msg.addInt(c);
            msg.addString(line);
            s.send(msg);
        }
    }

    /** A private chat with the invited player, who must be online (TableService.privateChat). */
    private void privateChat(ClientSession from, String invitee) {
        ClientSession guest = invitee == null ? null : loggedInSession(invitee);
        if (invitee != null && guest == null) {
            from.send(new Message("CS", "ServerMsg", invitee + " ist nicht online."));
            return;
        }
        tableService.privateChat(from, guest);
    }

    /** Ends the sessions whose client has been gone for a minute. */
    private synchronized void sweep() {
        long now = System.currentTimeMillis();
        for (ClientSession s : new ArrayList<>(sessions.values())) if (s.detachedFor(now) > DETACHED_MS) endSession(s, 0);
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
    }
}
