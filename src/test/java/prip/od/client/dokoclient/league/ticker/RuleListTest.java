/*
 * Adds three league news entries at low, high and medium priority to the queue the lobby filled
 * itself, then draws next() once per entry, marking each drawn entry shown. Checks that each entry
 * comes once, that priorities never rise, that a critical entry comes first and that medium and
 * low come last.
 */
package prip.od.client.dokoclient.league.ticker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import prip.od.client.dokoclient.league.TestLobby;

class RuleListTest {

    @Test
    void showsTheEntriesNotYetShownByPriority() throws Exception {
        TestLobby server = new TestLobby("alice");
        RuleList queue = server.open().getTickerQueue();
        int[] priorities = { TickerEntry.PRIORITY_LOW, TickerEntry.PRIORITY_HIGH, TickerEntry.PRIORITY_MEDIUM };
        for (int priority : priorities) {
            LeagueNewsEntry entry = new LeagueNewsEntry("news " + priority);
            entry.setPriority(priority);
            queue.add(entry);
        }
        // the intro, the tips and the news: each once, the highest priority first
        int count = queue.entries.size();
        IdentityHashMap<TickerEntry, Boolean> shown = new IdentityHashMap<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TickerEntry entry = queue.next();
            shown.put(entry, true);
            order.add(entry.getPriority());
            // Marking the entry shown before the next draw is what lets next() move on to a
            // different entry.
            entry.markShown();
        }
        server.close();
        assertEquals(count, shown.size());
        List<Integer> sorted = new ArrayList<>(order);
        // Descending order: the sequence must already be sorted from highest to lowest priority.
        sorted.sort((a, b) -> b - a);
        assertEquals(sorted, order);
        assertEquals(List.of(TickerEntry.PRIORITY_CRITICAL, TickerEntry.PRIORITY_MEDIUM, TickerEntry.PRIORITY_LOW),
            List.of(order.get(0), order.get(count - 2), order.get(count - 1)));
    }
}
