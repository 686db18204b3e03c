package prip.od.client.dokoclient.liga;

import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * The room of a tournament table (room type 4 of {@code DK JoinedTable}, opened by the table list).
 */
public class LigaPanel extends TableFrame {

    public LigaPanel(DokoConsole parent) {
        super(parent);
    }
}
