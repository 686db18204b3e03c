package prip.od.b.achievements;

import prip.common.net.event.Event;

/**
 * The account (root key a): the logged-in player's name, table, standing, balance and the
 * sanctions against him, with his settings (list 0, id 3) and his achievements (list 1, id 8).
 * <p>
 * Calls on the account itself (id 0): 0 logged out, 1 logged in, 2 [sanction, type, reason,
 * note] a violation to be accepted, 3 [until] the chat is locked until then (ms), 50 [room,
 * player] the player knocks at the room, 51 [room] the room lets the account in.
 */
public class GameContext extends Event {

    public static final int NAME = 0;
    public static final int TABLE_ID = 1;
    /** Below 1: no league player status. */
    public static final int ACCESS = 2;
    public static final int GAMES = 3;
    /** The play money balance in units of OD$0,05. */
    public static final int BALANCE = 4;
    public static final int CHAT_LOCK_UNTIL = 5;
    /** 0 none, 1 warning, 2 30 min, 3 3 h, 4 24 h, 5 5 days, 6 for good. */
    public static final int SANCTION = 6;
    /** 1 chat, 2 game. */
    public static final int VIOLATION_TYPE = 7;
    public static final int VIOLATION_REASON = 8;
    public static final int VIOLATION_NOTE = 9;

    public GameContext() {
        super(10, 2);
        addItem(0, 3);
        addItem(1, 8);
    }

    @Override
    protected Event createItem(int list) {
        return list == 0 ? new Settings() : new Achievement();
    }

    @Override
    protected void handleCall(int code, String[] data) {
        if (code == 2) {
            setInt(SANCTION, Integer.parseInt(data[0]));
            setInt(VIOLATION_TYPE, Integer.parseInt(data[1]));
            setInt(VIOLATION_REASON, Integer.parseInt(data[2]));
            setString(VIOLATION_NOTE, data[3]);
        } else if (code == 3) {
            setString(CHAT_LOCK_UNTIL, data[0]);
        }
    }

    public Settings getSettings() {
        return (Settings) getItem(0, 3);
    }

    public Settings getPreferences() {
        return getSettings();
    }

    public Achievement getStats() {
        return (Achievement) getItem(1, 8);
    }

    public String getAccountName() {
        return getString(NAME);
    }

    public String getName() {
        return getAccountName();
    }

    public String getUserName() {
        return getAccountName();
    }

    public String getUsername() {
        return getAccountName();
    }

    /** The league knows a player by his account name. */
    public String getLeagueKey() {
        return getAccountName();
    }

    public int getTableId() {
        return getInt(TABLE_ID);
    }

    public int getAccessLevel() {
        return getInt(ACCESS);
    }

    public int getGameCount() {
        return getInt(GAMES);
    }

    /** The account keeps its own game statistics. */
    public GameContext getGameStats() {
        return this;
    }

    public int getTotalGames() {
        return getGameCount();
    }

    /** The balance in units of OD$0,05. */
    public int getBalance() {
        return getInt(BALANCE);
    }

    public long getChatLockUntil() {
        return getLong(CHAT_LOCK_UNTIL);
    }

    public long getMuteUntil() {
        return getChatLockUntil();
    }

    public long getChatBanUntil() {
        return getChatLockUntil();
    }

    /**
     * True when the name is this account's and its chat is locked: until a time to come, or for
     * good after the last sanction for a chat violation.
     */
    public boolean isMuted(String name) {
        if (name == null || !name.equalsIgnoreCase(getAccountName())) return false;
        if (getChatLockUntil() > System.currentTimeMillis()) return true;
        return getViolationType() == 1 && getSanctionLevel() == 6;
    }

    public boolean isChatBanned(String name) {
        return isMuted(name);
    }

    public int getSanctionLevel() {
        return getInt(SANCTION);
    }

    public int getViolationType() {
        return getInt(VIOLATION_TYPE);
    }

    public int getViolationReason() {
        return getInt(VIOLATION_REASON);
    }

    public String getViolationNote() {
        return getString(VIOLATION_NOTE);
    }

    /**
     * The account's settings (id 3). The server keeps them: every change of this object is sent
     * to it (ServerEventHandler, "ZKC").
     */
    public static class Settings extends Event {

        public static final int LEAGUE_PASS_NOTICE_HIDDEN = 0;
        /** 1: join a table of the list at once, without choosing. */
        public static final int JOIN_MODE = 1;

        public Settings() {
            super(2, 0);
        }

        public boolean isLeaguePassNoticeHidden() {
            return getBoolean(LEAGUE_PASS_NOTICE_HIDDEN);
        }

        public void setLeaguePassNoticeHidden(boolean hidden) {
            setBoolean(LEAGUE_PASS_NOTICE_HIDDEN, hidden);
        }

        public int getJoinMode() {
            return getInt(JOIN_MODE);
        }
    }
}
