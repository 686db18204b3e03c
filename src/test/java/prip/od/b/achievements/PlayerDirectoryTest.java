/*
 * Sends a league game from a server-side PlayerDirectory to a client replica and checks what the
 * client's listener sees when the game arrives. Each server message is written as a line, parsed
 * back and dispatched, so the round trip goes through the text format. The listener reads the
 * replica's counters, ranking and seats as they stand when the event fires, which shows they are
 * already updated by then.
 */
package prip.od.b.achievements;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;
import prip.common.net.event.EventDispatcher;
import prip.common.net.event.EventHandlerBase;
import prip.common.net.event.ServerRoot;

class PlayerDirectoryTest {

    @Test
    void aLeagueGameReachesTheClientsListenerAfterItsCountersAndSeats() {
        PlayerDirectory server = new PlayerDirectory();
        // Two members and two seats go in before binding, so the client replica starts with them
        // in its state.
        server.addItem(0).call(0, "anna", "20", "10", "199", "0", "0");
        server.addItem(0).call(0, "bert", "20", "30", "50", "9", "0");
        server.addItem(1).call(0, "20", "1", "bert");
        server.addItem(1).call(0, "20", "2", "anna");

        EventDispatcher dispatcher = new EventDispatcher();
        EventHandlerBase client = new EventHandlerBase(dispatcher);
        // The sink turns each outgoing message into its line and parses that line into a new
        // Message, so the client only sees what survives serialization.
        ServerRoot.bind("i", "", server, msg -> {
            Message in = new Message();
            in.parse(msg.toLine());
            dispatcher.dispatch(in);
        });
        // The client side gets its own PlayerDirectory under the same name "i", not the server's
        // object.
        PlayerDirectory league = (PlayerDirectory) client.getEvent("i");
        List<String> seen = new ArrayList<>();
        league.addListener((source, target, code, data) -> {
            // Only events with target type 21 and code 5 are recorded, so other updates from the
            // same call leave no entry.
            if (target.getType() != 21 || code != 5) return;
            LeagueClassInfo anna = league.findMember("anna");
            seen.add(anna.getMonthGames() + " " + anna.getSeasonGames() + " " + anna.getRating() + " "
                    + league.getSeasonGameTotal() + " " + league.getPlayersReachedQuota(200) + " "
                    + league.getStandings().getLeader(20).getName() + " " + data[8]);
        });

        // anna gains 25 and bert loses 5 in class 20.
        server.call(5, "anna", "25", "bert", "-5", "", "0", "", "0", "20");

        // Exactly one entry: anna's month games go from 199 to 200, her rating from 10 to 35, and
        // she is the only player at the 200 quota and leads class 20.
        assertEquals(List.of("200 1 35 1 1 anna 20"), seen);
        // anna moves up and bert down, since bert held seat 1 and anna seat 2 before the game.
        assertEquals(1, league.getClassRanking(20).getTrend(1));
        assertEquals(-1, league.getClassRanking(20).getTrend(2));
        // The class name of class 20 joined with bert's new seat number gives "KL2".
        assertEquals("KL2", LeagueClassNames.getClassName(20) + league.getSeats().findSeat("bert").getSeatNumber());
        assertEquals(4, LeagueClassNames.getRankOrder("KL2"));
        // A name that is not a league class has rank order -1.
        assertEquals(-1, LeagueClassNames.getRankOrder("-"));
    }
}
