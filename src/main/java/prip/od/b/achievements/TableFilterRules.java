package prip.od.b.achievements;

import prip.od.data.client.Currency;

/**
 * The money rules of the tables: what an account needs to open or join one, the table bonus,
 * and money texts.
 * <p>
 * Per-point tables are played for OD$0,05, 0,30, 2,00 and 10,00 a point (game types 0 to 3);
 * the three dearer ones need the account to have once reached a balance of OD$18, 120 or 600,
 * which the achievements keep as the stake bracket reached (6, 40 or 200 units of OD$0,05).
 * For a list (game types 4 to 7) each player pays OD$5, 30, 200 or 1000 into the pot, which
 * his balance must cover.
 */
public class TableFilterRules {

    /** The list stakes of game types 4 to 7, in units of OD$0,05. */
    private static final int[] LIST_STAKES = { 100, 600, 4000, 20000 };

    /** Money in units of OD$0,05, e.g. 70 is "OD$3,50". */
    public static String formatMoney(int units) {
        return Currency.format(units);
    }

    /** Money in cents, e.g. 2050 is "OD$20,50"; the sign is shown when withSign is set. */
    public static String formatAmount(long cents, boolean withSign) {
        return Currency.formatCents(cents, withSign);
    }

    /** The table bonus per game and seat of a list, in cents, for a stake per seat in OD$. */
    public static int seatBonus(int stakePerSeat) {
        return (int) Math.round(stakePerSeat * 100 * CashPayout.bonusRate);
    }

    /**
     * The entry requirement of a table's code (third character of its rules): {kind, minimum}.
     * Kind 0 is the stake bracket reached (codes 1 to 3: OD$18, 120 and 600 reached once), kind 1
     * the balance (code 4: it covers the OD$5 stake); other codes have none, kind -1.
     */
    public static int[] entryRequirement(int code) {
        if (code >= 1 && code <= 3) return new int[] { 0, new int[] { 6, 40, 200 }[code - 1] };
        if (code == 4) return new int[] { 1, LIST_STAKES[0] };
        return new int[] { -1, 0 };
    }

    /**
     * Whether the account may choose one option of a new table: 1 it may, 0 it may not. Each
     * argument but one is -1; visibility, rule flags, convention and seats are free, a game type
     * needs what {@link #entryRequirement} (per-point tables) or the list's stake asks.
     */
    public static int evaluate(GameContext account, int visibility, int gameType, int[] rules,
            int convention, int seats) {
        if (gameType >= 1 && gameType <= 3) {
            int bracket = Math.max(1, account.getStats().getStakeBracket());
            return bracket >= entryRequirement(gameType)[1] ? 1 : 0;
        }
        if (gameType >= 4 && gameType <= 7) {
            return account.getBalance() >= LIST_STAKES[gameType - 4] ? 1 : 0;
        }
        return 1;
    }
}
