package prip.stub;

import java.util.ArrayList;
import java.util.List;

import prip.common.msg.Message;

/**
 * STAND-IN server part: one client's session. It outlives a socket: after a reconnect the client
 * logs in again with the session id and the count of lines it received, and gets the rest again.
 */
class ClientSession {

    private final StandInServer server;
    private final String id;
    private final List<String> sent = new ArrayList<>();
    private ClientLink link;

    ClientSession(StandInServer server, String id) {
        this.server = server;
        this.id = id;
    }

    String getId() {
        return id;
    }

    StandInServer getServer() {
        return server;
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
        if (link == oldLink) link = null;
    }

    synchronized void drop() {
        if (link != null) link.close();
    }

    /** Confirms the logout (GS 3) and ends the session. */
    synchronized void logout() {
        if (link != null) {
            link.writeLine(new Message("GS", "3").toLine());
            link.close();
        }
        server.endSession(this);
    }
}
