package prip.od.client.dokoclient.liga;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * The room of a league table (room type 1 of {@code DK JoinedTable}, opened by the table list).
 */
public class LigaRoom extends TableFrame {

    public LigaRoom(DokoConsole parent) {
        super(parent);
    }
}
