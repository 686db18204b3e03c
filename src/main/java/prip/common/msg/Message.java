package prip.common.msg;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of the wire protocol: a type and a list of string fields.
 * <p>
 * The line is {@code :TYPE:f0:f1:...}; field 0 is the first one after the type. A field may
 * hold any text: a backslash, a colon and a line break are written as {@code \\}, {@code \:},
 * {@code \n} and {@code \r}, so that a field survives the trip through one line.
 */
public class Message {

    private String type = "";
    private final List<String> fields = new ArrayList<>();

    public Message() {
    }

    public Message(String type) {
        this.type = type;
    }

    public Message(String type, String f0) {
        this(type);
        addString(f0);
    }

    public Message(String type, String f0, String f1) {
        this(type, f0);
        addString(f1);
    }

    /** Reads a line as written by {@link #toLine()}; false, and nothing changed, if it is none. */
    public boolean parse(String line) {
        if (line == null || line.length() < 2 || line.charAt(0) != ':') return false;
        List<String> parts = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        for (int i = 1; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == ':') {
                parts.add(field.toString());
                field.setLength(0);
            } else if (c == '\\') {
                if (++i == line.length()) return false;
                switch (line.charAt(i)) {
                    case '\\': field.append('\\'); break;
                    case ':': field.append(':'); break;
                    case 'n': field.append('\n'); break;
                    case 'r': field.append('\r'); break;
                    default: return false;
                }
            } else {
                field.append(c);
            }
        }
        parts.add(field.toString());
        if (parts.get(0).isEmpty()) return false;
        type = parts.remove(0);
        fields.clear();
        fields.addAll(parts);
        return true;
    }

    public String toLine() {
        StringBuilder line = new StringBuilder(":").append(type);
        for (String field : fields) {
            line.append(':');
            for (int i = 0; i < field.length(); i++) {
                char c = field.charAt(i);
                switch (c) {
                    case '\\': line.append("\\\\"); break;
                    case ':': line.append("\\:"); break;
                    case '\n': line.append("\\n"); break;
                    case '\r': line.append("\\r"); break;
                    default: line.append(c);
                }
            }
        }
        return line.toString();
    }

    public String getBody() {
        return toLine();
    }

    @Override
    public String toString() {
        return toLine();
    }

    public String getCommand() {
        return type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setChannel(String type) {
        setType(type);
    }

    /** The field at the index, or "" where there is none. */
    public String getString(int index) {
        return index >= 0 && index < fields.size() ? fields.get(index) : "";
    }

    public String getField(int index) {
        return getString(index);
    }

    public String token(int index) {
        return getString(index);
    }

    public int getInt(int index) {
        return Integer.parseInt(getString(index).trim());
    }

    public int tokenCount() {
        return fields.size();
    }

    public int getCount() {
        return fields.size();
    }

    public void addString(String value) {
        fields.add(value == null ? "" : value);
    }

    public void append(String value) {
        addString(value);
    }

    public void add(String value) {
        addString(value);
    }

    public void addParameter(String value) {
        addString(value);
    }

    public void addParam(String value) {
        addString(value);
    }

    public void addInt(int value) {
        addString(String.valueOf(value));
    }

    public void addValue(Object value) {
        addString(String.valueOf(value));
    }

    public void addBoolean(boolean value) {
        addString(value ? "1" : "0");
    }
}
