package prip.od.client.dokoclient.liga;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * The room of a dodge table (room type 2 of {@code DK JoinedTable}, opened by the table list).
 */
public class DodgeRoom extends TableFrame {

    public DodgeRoom(DokoConsole parent) {
        super(parent);
    }
}
