package prip.od.client.dokoclient.liga;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * The room of a list cup table (room type 3 of {@code DK JoinedTable}, opened by the table list).
 */
public class ListenpokalRoom extends TableFrame {

    public ListenpokalRoom(DokoConsole parent) {
        super(parent);
    }
}
