package prip.od.shared.model;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import prip.common.msg.Message;

class TournamentTest {

    @Test
    void seatsFromTheIniLineAndTheirUpdates() {
        Message ini = new Message();
        ini.parse(":TN:ini:3:anna:1:4:2:0::0:0:0:0:Bert:1:5:0:3");
        Tournament t = new Tournament(ini);
        assertEquals(3, t.getPlayerCount());
        assertEquals(2, t.findPlayer("bert"));
        assertEquals(-1, t.findPlayer("carl"));
        t.setPlayer(1, "carl");
        t.setTable(1, 7, 3);
        t.punish(2, 2);
        Tournament.Seat seat = t.getSeat(t.findPlayer("Carl"));
        assertEquals(1, seat.startNumber);
        assertEquals(7, seat.table);
        assertEquals(3, seat.place);
        assertEquals(5, t.getSeat(2).penalty);
    }

    @Test
    void calculateSeatClampsTheRoundToTheKnockOutRounds() {
        // 16 players at 4 tables: 4, 2, then 1 table
        assertEquals(0, Tournament.calculateSeat(16, 0, 4));
        assertEquals(2, Tournament.calculateSeat(16, 2, 4));
        assertEquals(2, Tournament.calculateSeat(16, 5, 4));
        assertEquals(3, Tournament.calculateSeat(17, 5, 4));
        assertEquals(0, Tournament.calculateSeat(4, 1, 4));
    }
}
