/*
 * Checks which table brackets an account may see, from its balance and from whether its stats
 * record having passed a balance mark. Each call of evaluate returns 1 when the table passes the
 * rules and 0 when it does not.
 */
package prip.od.b.achievements;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TableFilterRulesTest {

    @Test
    void dearerTablesNeedTheBracketAndListsABalanceCoveringTheStake() {
        GameContext account = new GameContext();
        account.setInt(GameContext.BALANCE, 100);    // OD$5
        int[] none = { -1, -1, -1 };
        // With OD$5 only some brackets pass: 0 and 4 do, 1 and 5 do not.
        assertEquals(1, TableFilterRules.evaluate(account, -1, 0, none, -1, -1));
        assertEquals(0, TableFilterRules.evaluate(account, -1, 1, none, -1, -1));
        assertEquals(1, TableFilterRules.evaluate(account, -1, 4, none, -1, -1));
        assertEquals(0, TableFilterRules.evaluate(account, -1, 5, none, -1, -1));
        // With a table id given, the bracket -1 and the matching limits still pass.
        assertEquals(1, TableFilterRules.evaluate(account, 1, -1, new int[] { 1, -1, -1 }, 2, 2));

        account.getStats().callInt(2, 40);           // balance passed OD$120 once
        // After the mark is recorded, bracket 2 opens while bracket 3 stays closed.
        assertEquals(1, TableFilterRules.evaluate(account, -1, 2, none, -1, -1));
        assertEquals(0, TableFilterRules.evaluate(account, -1, 3, none, -1, -1));
    }
}
