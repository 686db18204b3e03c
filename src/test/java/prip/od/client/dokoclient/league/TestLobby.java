package prip.od.client.dokoclient.league;

import java.lang.reflect.Field;

import prip.common.net.event.Event;
import prip.common.net.event.ServerRoot;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.Session;
import prip.od.client.dokoclient.dispatch.Dispatcher;
import prip.od.data.client.PlayerStore;
import prip.od.shared.model.ServerInfo;

/**
 * The lobby without a window or a connection: the test plays the server. Its objects (account,
 * players online, league) are bound as the server binds them, and every change made on them
 * reaches the console's session as the Z line the server would send; {@link #open()} then builds
 * the lobby.
 */
public class TestLobby {

    public final GameContext account = new GameContext();
    public final PlayerStore players = new PlayerStore();
    public final PlayerDirectory league = new PlayerDirectory();
    public LobbyPanel lobby;

    public TestLobby(String accountName) throws Exception {
        account.setString(GameContext.NAME, accountName);
        Session session = new Session(new ServerInfo());
        DokoConsole console = new DokoConsole(null);
        set(null, "session", session);
        set(null, "instance", console);
        set(console, "dispatcher", new Dispatcher(console));
        bind("a", account, session);
        bind("d", players, session);
        bind("i", league, session);
    }

    /** Opens the lobby on what the objects hold now. */
    public LobbyPanel open() throws Exception {
        lobby = new LobbyPanel();
        set(DokoConsole.getInstance(), "lobbyPanel", lobby);
        return lobby;
    }

    /** A league member of the class with rating, games this month and this season, and his seat. */
    public void member(String name, int classId, int rating, int monthGames, int seasonGames, int seat) {
        league.addItem(0).call(0, name, String.valueOf(classId), String.valueOf(rating),
            String.valueOf(monthGames), String.valueOf(seasonGames), "0");
        if (seat > 0) league.addItem(1).call(0, String.valueOf(classId), String.valueOf(seat), name);
    }

    /** A league game of the class ended: names and points of the four seats. */
    public void leagueGame(int classId, Object... namesAndPoints) {
        String[] data = new String[9];
        for (int i = 0; i < 8; i++) data[i] = String.valueOf(namesAndPoints[i]);
        data[8] = String.valueOf(classId);
        league.call(5, data);
    }

    public void close() {
        lobby.stop();
    }

    private static void bind(String key, Event root, Session session) {
        ServerRoot.bind(key, "", root, session::handleZMessage);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        Field f = DokoConsole.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}
