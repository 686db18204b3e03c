package prip.stub;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import prip.common.msg.Message;

/**
 * STAND-IN server part: the account's notices, sent as calls on the client's account (root key a)
 * on the operator's command (standard input), and the client's answers to them.
 * <pre>
 * knock &lt;owner&gt; &lt;player&gt; [room]   the player knocks at the owner's private room (call 50)
 * enter &lt;name&gt; &lt;room&gt;             the room lets the account in (call 51)
 * credit &lt;name&gt; &lt;bracket&gt;         the play money passed a bracket: 6, 40 or 200 (call 2 of id 8)
 * pass &lt;name&gt;                     the league pass is earned (call 3 of id 8)
 * chatlock &lt;name&gt; &lt;minutes&gt;      the chat is locked (call 3)
 * violation &lt;name&gt; &lt;sanction 1-6&gt; &lt;type 1 chat, 2 game&gt; &lt;reason 1-7&gt; [note]   (call 2)
 * logoff &lt;name&gt;                   the account is logged out (call 0)
 * send &lt;name&gt; &lt;line&gt;              a raw line to the client, e.g. :TN:pun:1:1 before any
 *                                 tournament makes its handler fail (error report, watchdog)
 * </pre>
 * The owner's "/einlass player" (DK Chat) after a knock lets the player in (his call 51);
 * "CS verstossacc" and the account changes the client relays (ZKC) are logged.
 */
final class AccountNotices {

    /** The room of each knock, by owner and player. */
    private static final Map<String, String> knocks = new ConcurrentHashMap<>();

    private AccountNotices() {
    }

    /** An operator command; false when it is none of these. */
    static boolean command(Object lock, Function<String, ClientSession> sessions, String[] w) {
        if (!List.of("knock", "enter", "credit", "pass", "chatlock", "violation", "logoff", "send").contains(w[0])) return false;
        synchronized (lock) {
            ClientSession s = w.length > 1 ? sessions.apply(w[1]) : null;
            if (s == null) {
                StandInServer.log("not logged in: " + (w.length > 1 ? w[1] : "(no name)"));
                return true;
            }
            try {
                switch (w[0]) {
                    case "knock":
                        String room = w.length > 3 ? w[3] : "1001";
                        knocks.put(s.account.name.toLowerCase() + " " + w[2].toLowerCase(), room);
                        s.context.call(50, room, w[2]);
                        break;
                    case "enter": s.context.call(51, w[2]); break;
                    case "credit": s.context.getStats().call(2, w[2]); break;
                    case "pass": s.context.getStats().call(3); break;
                    case "chatlock":
                        s.context.call(3, String.valueOf(System.currentTimeMillis() + Long.parseLong(w[2]) * 60_000));
                        break;
                    case "violation":
                        String note = String.join(" ", Arrays.copyOfRange(w, Math.min(5, w.length), w.length));
                        s.context.call(2, w[2], w[3], w[4], note);
                        break;
                    case "send":
                        Message line = new Message();
                        if (line.parse(w[2])) s.send(line);
                        break;
                    default: s.context.call(0);
                }
                StandInServer.log(String.join(" ", w) + ": sent");
            } catch (RuntimeException e) {
                StandInServer.log("usage: see AccountNotices (" + e + ")");
            }
        }
        return true;
    }

    /** A client's answer to a notice; false when the line is none. */
    static boolean handle(ClientSession from, Message msg, Function<String, ClientSession> sessions) {
        String line = msg.getType() + " " + msg.getString(0);
        if (msg.getType().equals("ZKC")) StandInServer.log(from + " relays an account change: " + msg.toLine());
        if (line.equals("CS verstossacc")) {
            StandInServer.log(from + " accepted the violation notice");
            return true;
        }
        if (!line.equals("DK Chat") || !msg.getString(1).startsWith("/einlass ") || from.account == null) return false;
        String player = msg.getString(1).substring(9).trim();
        String room = knocks.remove(from.account.name.toLowerCase() + " " + player.toLowerCase());
        if (room == null) return false;   // no knock of the operator's: a knock at a table (TableService)
        ClientSession guest = sessions.apply(player);
        if (guest != null) guest.context.call(51, room);
        StandInServer.log(from + " lets " + player + " in" + (guest == null ? ": not online" : " to room " + room));
        return true;
    }
}
