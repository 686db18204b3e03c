package prip.stub;

import java.util.ArrayList;
import java.util.List;

import prip.common.msg.Message;
import prip.od.b.achievements.GameContext;

/**
 * STAND-IN server part: one client's session. It outlives a socket: after a reconnect the client
 * logs in again with the session id and the count of lines it received, and gets the rest again.
 * After the account login it holds the account and the account's state object (root key a).
 */
class ClientSession {

    private final String id;
    private final List<String> sent = new ArrayList<>();
    private ClientLink link;
    private long detachedSince = System.currentTimeMillis();

    /** The account once its login is accepted (queued or logged in), else null. */
    Account account;
    GameContext context;
    long queuedSince;

    ClientSession(String id) {
        this.id = id;
    }

    String getId() {
        return id;
    }

    /** Sends a data line; it is kept for a client that has to log in again. */
    synchronized void send(Message msg) {
        String line = msg.toLine();
        sent.add(line);
        if (link != null) link.writeLine(line);
    }

    /** Binds a new socket to the session and sends what the client has not received. */
    synchronized void attach(ClientLink newLink, int received) {
        if (link != null && link != newLink) link.close();
        link = newLink;
        for (int i = Math.max(0, received); i < sent.size(); i++) link.writeLine(sent.get(i));
    }

    synchronized void detach(ClientLink oldLink) {
        if (link != oldLink) return;
        link = null;
        detachedSince = System.currentTimeMillis();
    }

    /** How long the session has been without a socket (0 with one). */
    synchronized long detachedFor(long now) {
        return link == null ? now - detachedSince : 0;
    }

    synchronized void drop() {
        if (link != null) link.close();
    }

    /** Ends the socket, first sending GS code (1 logout ordered, 3 logout confirmed) unless it is 0. */
    synchronized void close(int gsCode) {
        if (link == null) return;
        if (gsCode != 0) link.writeLine(new Message("GS", String.valueOf(gsCode)).toLine());
        link.close();
    }

    @Override
    public String toString() {
        return account == null ? id : id + "/" + account.name;
    }
}
