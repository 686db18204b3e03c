package prip.od.client.dokoclient;

import java.awt.Component;
import java.util.LinkedList;

import prip.common.msg.Message;
import prip.common.net.TcpClient;
import prip.common.net.event.EventDispatcher;
import prip.od.b.achievements.GameContext;
import prip.od.b.achievements.PlayerDirectory;
import prip.od.common.core.TableInfo;
import prip.od.data.client.PlayerStore;
import prip.od.doko.round.Table;
import prip.od.game.achievements.tournament.TableManager;
import prip.od.shared.model.ServerInfo;

/**
 * The state of one login as the server replicates it: the {@code Z} lines go to the event
 * dispatcher, which keeps the root objects in the {@link ServerEventHandler} by key (a account,
 * b table list, d player store, e record store, f game table, g server link, h the joined table
 * by its number, i league).
 */
public class Session
{
    private final ServerInfo serverInfo;
    private final EventDispatcher dispatcher = new EventDispatcher();
    private final ServerEventHandler eventHandler = new ServerEventHandler(dispatcher);
    private final Incoming incoming = new Incoming();

    public Session(ServerInfo serverInfo)
    {
        this.serverInfo = serverInfo;
    }

    public void handleZMessage(Message message)
    {
        dispatcher.dispatch(message);
    }

    /** Logout: what was queued is dropped. */
    public void dispose()
    {
        incoming.queue.clear();
    }

    public ServerEventHandler getEventHandler()
    {
        return eventHandler;
    }

    /** What the server tells of itself (key g); until it has come, the blank one of the start. */
    public ServerInfo getServerInfo()
    {
        return eventHandler.getServerLink() != null ? eventHandler.getServerLink() : serverInfo;
    }

    /** The account (key a); null until the server has sent it. */
    public GameContext getAccount()
    {
        return eventHandler.getAccount();
    }

    public GameContext getGameContext()
    {
        return getAccount();
    }

    public GameContext getUser()
    {
        return getAccount();
    }

    /** True for an account with league player status. */
    public boolean isLigaPlayer()
    {
        return getAccount() != null && getAccount().getAccessLevel() >= 1;
    }

    /** The players online (key d), also the standings' players. */
    public PlayerStore getPlayerDirectory()
    {
        return eventHandler.getPlayerStore();
    }

    public PlayerStore getStandings()
    {
        return getPlayerDirectory();
    }

    /** The table list (key b); null until the server has sent it. */
    public TableManager getTableManager()
    {
        return eventHandler.getLobbyState();
    }

    /** The lobby's server data: the table list. */
    public Object getServerData()
    {
        return getTableManager();
    }

    /** The league (key i). */
    public PlayerDirectory getLeague()
    {
        return eventHandler.getLeague();
    }

    public PlayerDirectory getLeagueService()
    {
        return getLeague();
    }

    /** The game at the joined table (key f). */
    public Table getGame()
    {
        return eventHandler.getTableState();
    }

    /** The joined table (key h, named by the table number the account holds). */
    public TableInfo getTableInfo()
    {
        return getAccount() == null ? null : eventHandler.getNamedTable(String.valueOf(getAccount().getTableId()));
    }

    /** True while the connection is down: the table's actions wait for it. */
    public boolean isBusy(Component source)
    {
        TcpClient link = DokoConsole.getInstance().getConnectionHelper();
        return link == null || !link.isReady();
    }

    /** Lobby chat that came before the lobby, for it to show. */
    public Incoming getIncoming()
    {
        return incoming;
    }

    public static class Incoming
    {
        private final LinkedList<Message> queue = new LinkedList<>();

        synchronized void add(Message message)
        {
            queue.add(message);
        }

        /** The oldest queued message; an empty one, of no type, when none is queued. */
        public synchronized Message pollMessage()
        {
            return queue.isEmpty() ? new Message() : queue.poll();
        }
    }
}
