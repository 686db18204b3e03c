package prip.od.client.dokoclient.league.ticker;

import java.util.ArrayList;
import java.util.List;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.league.LobbyPanel;

/**
 * The lounge's news-ticker queue. It holds the entries (the intro, the tips and the league news
 * its {@link LeagueAnnouncer} makes) and, on its own thread, shows one after another on the lobby's
 * ticker panel: always the entry with the highest score, then a pause to read it. An entry that is
 * finished after a showing leaves the queue.
 */
public class RuleList {

    /** Pause after an entry is shown, and between checks while the ticker is not on screen. */
    private static final int PAUSE_MS = 8000, IDLE_MS = 500;

    final List<TickerEntry> entries = new ArrayList<>();
    private final LeagueAnnouncer announcer;
    private final Thread thread;
    private volatile boolean running = true;

    public RuleList() {
        announcer = new LeagueAnnouncer(this);
        thread = new Thread(this::run, "NewsTicker");
        thread.setDaemon(true);
        thread.start();
    }

    public void add(TickerEntry entry) {
        synchronized (entries) {
            entries.add(entry);
        }
    }

    /** The entry to show next: the one with the highest score, or null if there is none. */
    TickerEntry next() {
        synchronized (entries) {
            TickerEntry best = null;
            int bestScore = Integer.MIN_VALUE;
            for (TickerEntry entry : entries) {
                int score = entry.computeScore();
                if (best == null || score > bestScore) {
                    best = entry;
                    bestScore = score;
                }
            }
            return best;
        }
    }

    private void run() {
        while (running) {
            LobbyPanel lobby = DokoConsole.getInstance() == null ? null
                    : DokoConsole.getInstance().getLobbyPanel();
            TickerEntry entry = next();
            if (lobby == null || !lobby.getNewsPanel().isShowing() || entry == null) {
                pause(IDLE_MS);
                continue;
            }
            entry.display();
            entry.markShown();
            if (entry.isFinished()) {
                synchronized (entries) {
                    entries.remove(entry);
                }
            }
            pause(PAUSE_MS);
        }
    }

    private void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // dispose ends the loop
        }
    }

    /** Stops the ticker and the announcer. */
    public void dispose() {
        running = false;
        thread.interrupt();
        DokoConsole.getSession().getLeagueService().removeListener(announcer);
    }
}
