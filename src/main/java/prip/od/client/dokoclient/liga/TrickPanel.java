package prip.od.client.dokoclient.liga;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.Timer;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.ResourceLoader;
import prip.od.client.dokoclient.table.TableFrame;
import prip.od.doko.round.MoveValidator;
import prip.od.doko.round.Table;

/**
 * Handles all "trick management" around a TableFrame.
 */
public class TrickPanel implements ActionListener {

	/** TRICK_WINDOW_MS is the grace period after the last player of a trick
	 * before the trick cards are removed. */
	public static final int TRICK_WINDOW_MS = 800;

	/**
	 * trickStartTime -1 means no grace window is running. While one runs, updates are parked in
	 * pendingTrick and pendingLeader, and advanceTrick applies them once it ends.
	 */
	private CardStack trick = null;
	private int leaderSeat = -1;
	private long trickStartTime = -1;
	private CardStack pendingTrick = null;
	private int pendingLeader = -1;

	/** previewTrick is the set of 4 cards shown as trick preview. */
	private CardStack previewTrick = null;

	/** the seat of the trick preview. */
	private int previewSeat = -1;

	private Timer timer = null;
	private JPanel panel;

	public TrickPanel(JPanel panel) {
		this.panel = panel;
	}

	public void reset() {
		trick = null;
		pendingTrick = null;
		previewTrick = null;
		// Without a panel, paintTrick draws nothing and timer ticks skip the repaint.
		panel = null;
	}

	/** calculate current trick, retrieving trickcards
	 * from the round cardlist. */
	public void updateTrick(Table table) {
		// Runs first so that an expired window is applied before the new state is examined.
		int advance = advanceTrick();
		if (table.getGamePhase()==8 && table.getRound()!=null) {
			CardStack currentTrick = table.getRound().getCurrentTrick();
			int newLeader = MoveValidator.seatAt(table,table.getRound().getLastSeat());
			// A complete trick arriving inside the window replaces the shown one and restarts the
			// window.
			if (advance==0 && currentTrick!=null && currentTrick.size()==4) {
				trick = currentTrick;
				leaderSeat = newLeader;
				trickStartTime = System.currentTimeMillis();
				// 800 + 100 = 900 ms, so the repaint lands after the window has expired and
				// paintTrick can apply the pending trick. The timer of the earlier window stops.
				if (timer != null) timer.stop();
				timer = new Timer(TRICK_WINDOW_MS+100,this);
				timer.start();
			}
			// within the trick window: store as pending
			if (advance==0) {
				pendingTrick = currentTrick;
				pendingLeader = newLeader;
				return;
			} else 
			if (currentTrick!=null && currentTrick.size()==4 && 
				(trick==null || trick.size()<4))
			{
				// trick complete, set timer
				trickStartTime = System.currentTimeMillis();
				if (timer != null) timer.stop();
				timer = new Timer(TRICK_WINDOW_MS+100,this);
				timer.start();
			// cards are removed by the server
			} else if ((currentTrick==null || currentTrick.size()==0) && trick!=null && trick.size()==4) {
				if (System.currentTimeMillis()-trickStartTime<TRICK_WINDOW_MS) {
					if (trickStartTime != -1) {
						pendingTrick = currentTrick;
						pendingLeader = newLeader;
						return;
					}
				}
			}
			trick = currentTrick;
			leaderSeat = newLeader;
		} else {
			if (advance==0) {
				pendingTrick = null;
			} else {
				trick = null;
			}
		}
	}

	boolean isPreviewWinning(Table table) {
		if (previewSeat==-1 || previewTrick==null) {
			return false;
		}
		// Only screen position 2 counts as winning.
		if ((getSeatOffset(previewSeat))==2) {
				return true;
		}
		return false;
	}

	public boolean isTrickPending() {
		// Stays true after 800 ms until advanceTrick clears the timestamp.
		if (trickStartTime != -1) {
			return true;
		}
		return false;
	}

	/** this evaluates the preview cards and their seat based on the current 
	 * round stored in the table. */
	public void updatePreview(Table table) {
		TableFrame tablePanel = DokoConsole.getInstance().getGameList().getRoom();
		if (tablePanel==null) {
			return;
		}
		if (table.getGamePhase()==8 && table.getRound()!=null) {
			previewTrick = table.getRound().getLastTrick();
			int lastSeat = table.getRound().getLastSeat();
			if (lastSeat!=-1 
				&& (previewTrick!=null && previewTrick.size()==4))
			{
				// The leader marker moves to the screen position of the seat after lastSeat; -1 is
				// passed whenever there is no complete last trick.
				previewSeat = MoveValidator.seatAt(table,lastSeat);
				int previewOrientation = getSeatOffset(previewSeat);
				tablePanel.leaderMarker.setPosition(previewOrientation);
			} else {
				previewTrick = null;
				previewSeat = -1;
				tablePanel.leaderMarker.setPosition(-1);
			}
		} else {
			previewTrick = null;
			previewSeat = -1;
			tablePanel.leaderMarker.setPosition(-1);
		}
	}

	public void paintTrick(Graphics2D g, Point o) {
		if (panel == null) {
			return;
		}
		// Painting also drives the grace window, so a pending trick shows on the first repaint
		// after the window ends.
		advanceTrick();
		if (trick==null) {
			return;
		}
		// paint the trick cards around the center point
		for (int i=0; i<trick.size(); i++) {
			Card card = trick.get(i);
			// Card i lies i seats after the leader on screen, e.g. a leader at position 3 puts the
			// second card at (3+1)%4 = 0.
			int pos = (getSeatOffset(leaderSeat)+i) % 4;
			if (card!=null) {
				BufferedImage bi = ResourceLoader.getCardImage(card);
				int offset = 25;
				int disp = 40;
				if (TableFrame.cardSize.height < 140) {
					// Short cards shift by a fifth of their height, e.g. 120 px gives 24.
					disp = TableFrame.cardSize.height / 5;
				}
				if (pos==0) {
					g.drawImage(bi, 
							o.x-TableFrame.cardSize.width/2, 
							o.y-disp+offset,panel);
				} else if (pos==1) {
					g.drawImage(bi, 
							o.x-TableFrame.cardSize.width-5, 
							o.y-TableFrame.cardSize.height/2+offset,panel);
				} else if (pos==2) {
					g.drawImage(bi, 
							o.x-TableFrame.cardSize.width/2, 
							o.y-TableFrame.cardSize.height+disp+offset,panel);
				} else if (pos==3) {
					g.drawImage(bi, 
							o.x+5, 
							o.y-TableFrame.cardSize.height/2+offset,panel);
				}
			}
		}
	}

	/** paints the trick preview as small cards next to its seat. */
	public void paintPreview(Graphics2D g) {
		// no preview to paint 
		if (previewTrick == null || previewTrick.size()!=4 || previewSeat==-1) {
			return;
		}
		// The preview is hidden while a full trick is shown in the centre.
		if (trick!=null && trick.size()==4) {
			return;
		}
		Point pos = seatLocation(getSeatOffset(previewSeat));
		if (pos == null) {
			return;
		}
		for (int i=0; i<4; i++) {
			// Source and target are both 29x40, so only the top-left corner of each card is drawn,
			// unscaled, in a row.
			g.drawImage(ResourceLoader.getCardImage(previewTrick.get(i)),
					pos.x+i*29, pos.y,
					pos.x+i*29+29, pos.y+40,
					0,0,
					29, 40, panel);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		if (panel != null) {
			panel.repaint();
		}
		if ( timer != null) {
			// Each timer fires once; it is stopped and detached after the first tick.
			timer.stop();
			timer.removeActionListener(this);
			timer = null;
		}
	}

	//------------------------------
	// internals
	//------------------------------

	/** location of the preview cards for the given screen position. */
	private Point seatLocation(int position) {
		if (DokoConsole.getInstance().getGameList()!=null&&DokoConsole.getInstance().getGameList().getRoom()!=null) {
			Point avatarPos = WindowPositions.avatarLocation(position, DokoConsole.getInstance().getGameList().getRoom());
			if (position == 0) {
				return new Point(
						avatarPos.x-13, 
						(int)(avatarPos.getLocation().y+WindowPositions.avatarSize.getHeight()+2));
			} else if (position == 1) {
				return new Point(
						avatarPos.getLocation().x-13, 
						(int)(avatarPos.y+WindowPositions.avatarSize.getHeight()+2));
			} else if (position == 2) {
				return new Point(
						(int)(avatarPos.x+WindowPositions.avatarSize.getWidth()+8), 
						avatarPos.y+30);
			} else if (position == 3) {
				return new Point(
						(avatarPos.x-13), 
						(int)(avatarPos.y+WindowPositions.avatarSize.getHeight()+2));
			}
		}
		// Returns null without a main window or table panel, or for a position outside 0..3.
		return null;
	}

	/** advance trick with pending trick cards by demand.
	@return 0 pending
		-1 nothing pending
		1 just advanced. */
	private int advanceTrick() {
		// reset pending tricks after grace window will end
		if (trickStartTime != -1) {
			if ( (System.currentTimeMillis()-trickStartTime) < TRICK_WINDOW_MS ) {
				return 0;
			}
			trick = pendingTrick;
			leaderSeat = pendingLeader;
			trickStartTime = -1;
			if (DokoConsole.getInstance().getGameList().getRoom()!=null) {
				DokoConsole.getInstance().getGameList().getRoom().refreshPlayButton();
				DokoConsole.getInstance().getGameList().getRoom().refreshHesitateButton();
				DokoConsole.getInstance().getGameList().getRoom().refreshGameTypeLabel();
			}
			return 1;
		}
		return -1;
	}

	/** returns the screen position of the given player seat,
	 * or 0 if there is no table panel. */
	private int getSeatOffset(int seat) {
		TableFrame tablePanel = DokoConsole.getInstance().getGameList().getRoom();
		if (tablePanel==null) return 0;
		return tablePanel.relativeSeat(seat);
	}

}
