package prip.stub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN server part: one account of its accounts file (stubs/accounts.txt describes the keys).
 * What the client changes (its settings) is kept here for the next login.
 */
class Account {

    final String name;
    final String password;
    private final Map<String, String> values = new HashMap<>();

    private Account(String name, String password) {
        this.name = name;
        this.password = password;
    }

    /** Reads the file: one account a line, name, password, key=value...; # starts a comment. */
    static Map<String, Account> load(Path file) throws IOException {
        Map<String, Account> accounts = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String[] words = line.trim().split("\\s+");
            if (words.length < 2 || words[0].startsWith("#")) continue;
            Account account = new Account(words[0], words[1]);
            for (int i = 2; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                if (eq > 0) account.values.put(words[i].substring(0, eq), words[i].substring(eq + 1));
            }
            accounts.put(words[0].toLowerCase(Locale.ROOT), account);
        }
        return accounts;
    }

    String get(String key, String fallback) {
        return values.getOrDefault(key, fallback);
    }

    int getInt(String key) {
        return Integer.parseInt(get(key, "0"));
    }

    void put(String key, String value) {
        values.put(key, value);
    }

    /** A comma list, empty where the key is missing. */
    List<String> getList(String key) {
        String value = get(key, "");
        return value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }
}
