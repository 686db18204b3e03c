package prip.common.util.list;

import java.awt.event.MouseEvent;

/**
 * Told of a click on a {@link PlayerList}; the row is -1 when no selectable row was hit.
 */
public interface ListClickListener {

    void onPlayerClick(PlayerList source, int row, MouseEvent e);
}
