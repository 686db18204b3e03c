package prip.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import prip.common.msg.Message;

/**
 * STAND-IN server part: one socket. It reads the client's lines, answers the GS system lines itself
 * and hands the rest to the server. It sends GS 2 when it has been silent for 10 s, so that the
 * client's 25 s read timeout never runs out on a live line.
 */
class ClientLink implements Runnable {

    static final int SILENCE_MS = 10_000;

    private final StandInServer server;
    private final Socket socket;
    private PrintWriter writer;
    private ClientSession session;
    private volatile long lastWrite = System.currentTimeMillis();

    ClientLink(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            socket.setSoTimeout(1000);
            while (!socket.isClosed()) {
                String line;
                try {
                    line = reader.readLine();
                } catch (SocketTimeoutException e) {
                    if (System.currentTimeMillis() - lastWrite >= SILENCE_MS) writeLine(":GS:2");
                    continue;
                }
                if (line == null) break;
                Message msg = new Message();
                if (!msg.parse(line)) {
                    StandInServer.log("unparsable line " + line);
                    continue;
                }
                if (msg.getType().equalsIgnoreCase("GS")) {
                    handleSystem(msg);
                } else if (session != null) {
                    server.handle(session, msg);
                }
            }
        } catch (IOException e) {
            // the socket was closed or broke; the session waits for a re-login
        } finally {
            if (session != null) session.detach(this);
            close();
        }
    }

    private void handleSystem(Message msg) {
        switch (msg.getInt(0)) {
            case 0:
                session = server.newSession();
                writeLine(new Message("GS", "0", session.getId()).toLine());
                session.attach(this, Integer.MAX_VALUE);
                break;
            case 1:
                ClientSession known = server.findSession(msg.getString(1));
                if (known == null) {
                    writeLine(new Message("GS", "1").toLine());   // unknown session: log out
                    close();
                    return;
                }
                session = known;
                writeLine(new Message("GS", "2").toLine());
                session.attach(this, msg.getInt(2));
                break;
            case 2:
                writeLine(new Message("GS", "2").toLine());
                break;
            default:
                StandInServer.log("unknown system line " + msg.toLine());
        }
    }

    synchronized void writeLine(String line) {
        if (writer == null) return;
        writer.print(line + "\n");
        writer.flush();
        lastWrite = System.currentTimeMillis();
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
