package prip.stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import prip.common.msg.Message;

/**
 * STAND-IN for the game server, which is not part of this project. It serves the client on this
 * machine so that its jobs can be run and tested: the GS handshake, re-login with the resending of
 * missed lines, the life signal, and logout. Every answer is computed from what the client sends and
 * from the stand-in's own state. It listens on 127.0.0.1; the port is the first argument or the
 * system property {@code doko.stub.port}, default 8766.
 */
public class StandInServer implements Runnable {

    private final ServerSocket serverSocket;
    private final Map<String, ClientSession> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);

    public StandInServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                                   : Integer.getInteger("doko.stub.port", 8766);
        StandInServer server = new StandInServer(port);
        System.out.println("stand-in server listening on 127.0.0.1:" + server.getPort());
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
        serverSocket.close();
        for (ClientSession s : sessions.values()) s.drop();
    }

    /** Cuts every client's socket, as a broken network would; the sessions stay for re-login. */
    public void dropConnections() {
        for (ClientSession s : sessions.values()) s.drop();
    }

    /** Sends the message to every logged-in client. */
    public void broadcast(Message msg) {
        for (ClientSession s : sessions.values()) s.send(msg);
    }

    ClientSession newSession() {
        ClientSession s = new ClientSession(this, "c" + nextId.getAndIncrement());
        sessions.put(s.getId(), s);
        return s;
    }

    ClientSession findSession(String id) {
        return sessions.get(id);
    }

    void endSession(ClientSession s) {
        sessions.remove(s.getId());
    }

    /** A message other than GS from a logged-in client. */
    void handle(ClientSession from, Message msg) {
        if ("CS".equals(msg.getType()) && "LogoutRequest".equals(msg.getString(0))) {
            from.logout();
        } else {
            log(from.getId() + " unhandled " + msg.toLine());
        }
    }

    static void log(String text) {
        System.out.println("[stand-in] " + text);
    }
}
