package prip.od.shared.model;

import java.util.ArrayList;
import java.util.List;

import prip.common.msg.Message;

/**
 * The names of the players online, as the server sends them in its "DG" lines.
 */
public class PlayerList {

    private final List<String> names = new ArrayList<>();

    /** Reads a "DG list" line: every field from firstIndex on is one name. */
    public PlayerList(Message message, int firstIndex) {
        for (int i = firstIndex; i < message.getCount(); i++) {
            names.add(message.getString(i));
        }
    }

    /**
     * Applies a "DG upd" line: from firstIndex on, a field is a name that came online, or "-"
     * and a name that went offline (a name holds only letters and digits).
     */
    public void update(Message message, int firstIndex) {
        for (int i = firstIndex; i < message.getCount(); i++) {
            String field = message.getString(i);
            if (field.startsWith("-")) {
                names.removeIf(n -> n.equalsIgnoreCase(field.substring(1)));
            } else if (!contains(field)) {
                names.add(field);
            }
        }
    }

    /** Puts the names in alphabetical order, ignoring case. */
    public void refresh() {
        names.sort(String.CASE_INSENSITIVE_ORDER);
    }

    private boolean contains(String name) {
        for (String n : names) {
            if (n.equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
