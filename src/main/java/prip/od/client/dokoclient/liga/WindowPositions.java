package prip.od.client.dokoclient.liga;

import java.awt.Dimension;
import java.awt.Point;

import prip.od.client.dokoclient.table.SeatPanel;
import prip.od.client.dokoclient.table.TableFrame;

/**
 * Where the seats and the players' pictures lie in a table window, by relative position: 0 the own
 * seat (bottom), 1 left, 2 top, 3 right.
 */
public class WindowPositions {

    public static final Dimension avatarSize = new Dimension(50, 50);

    /** The top left corner of the seat at the position. */
    public static Point getPosition(int position, TableFrame frame) {
        return SeatPanel.locate(position, frame);
    }

    /** The top left corner of the player's picture: right of the left and top seats, left of the others. */
    public static Point avatarLocation(int position, TableFrame frame) {
        Point seat = SeatPanel.locate(position, frame);
        if (position == 1 || position == 2) {
            return new Point(seat.x + SeatPanel.SEAT_SIZE.width + 6, seat.y);
        }
        return new Point(seat.x - avatarSize.width - 6, seat.y);
    }
}
