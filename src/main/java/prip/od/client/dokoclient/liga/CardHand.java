/*
 * Keeps the player's hand of up to twelve cards in fixed slots, paints them as an overlapping row
 * and turns left clicks into selecting or unselecting a card. playSelectedCard sends the selected
 * card to the server as a PlayCard message and checks it locally with MoveValidator. selectedIndex
 * and lastPlayedIndex together stop the same selection from being sent twice; any new selection
 * clears that lock. startSortTimer delays a sort by 100 ms, after which actionPerformed refills
 * the slots in sorted order and keeps the selection on the same card.
 */
package prip.od.client.dokoclient.liga;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

import prip.game.cards.Card;
import prip.game.cards.CardStack;
import prip.common.msg.Message;
import prip.od.client.dokoclient.DokoConsole;
import prip.od.client.dokoclient.ResourceLoader;
import prip.od.client.dokoclient.table.TableFrame;
import prip.od.doko.round.Calc;
import prip.od.doko.round.MoveValidator;

public class CardHand implements ActionListener {

	public static final int HAND_SIZE = 12;

	private TableFrame table;
	/**
	 * A slot may be null, so the hand can have gaps; the slot index is also the card's horizontal
	 * position on screen.
	 */
	private Card[] cards = new Card[HAND_SIZE];
	private int selectedIndex = -1;
	/**
	 * Slot of the card last accepted by MoveValidator; playSelectedCard refuses to send it again
	 * until selectCard resets this.
	 */
	int lastPlayedIndex = -1;
	private Timer sortTimer = null;
	/**
	 * Game kind handed to the Calc sort when the timer fires.
	 */
	private int pendingKind = -1;

	public CardHand(TableFrame table) {
		this.table = table;
	}

	public void dispose() {
		cards = null;
		if (sortTimer != null) {
			sortTimer.stop();
			sortTimer = null;
		}
	}

	/**
	 * Slot i starts at x = 10 + i*slotWidth(), so with a slot width of 50 slot 3 starts at x =
	 * 160. The selected card starts at top and the others 20 px lower, so the selected card
	 * appears raised. Each card is clipped at the bottom panel's y; the source crop has the same
	 * height as the target, so the image is cut off, not scaled.
	 */
	public void paintCards(Graphics2D g, int top) {
		for (int i = 0; i < cards.length; i++) {
			Card card = cards[i];
			if (card != null) {
				BufferedImage bi = ResourceLoader.getCardImage(card);
				if (selectedIndex==i) {
					g.drawImage(bi, 10+i*slotWidth(), top, 
									10+i*slotWidth()+TableFrame.cardSize.width, 
									table.bottomPanel.getLocation().y,0,0,
									TableFrame.cardSize.width, table.bottomPanel.getLocation().y-top, table);
				} else {
					g.drawImage(bi, 10+i*slotWidth(), top+20, 
									10+i*slotWidth()+TableFrame.cardSize.width, 
									table.bottomPanel.getLocation().y,0,0,
									TableFrame.cardSize.width, table.bottomPanel.getLocation().y-top-20, table);
				}
			}
		}
	}

	public void playSelectedCard() {
		if (selectedIndex==-1 || getSelectedCard()==null) {
			return;
		}
		// already placed this card
		if (lastPlayedIndex == selectedIndex) {
			return;
		}
		// place selected card
		Card card = getSelectedCard();
		// inform server
		Message msg = new Message("DK", "PlayCard");
		msg.addParam(String.valueOf(card.getSuit()));
		msg.addParam(String.valueOf(card.getValue()));
		DokoConsole.getInstance().sendMessage(msg);
		// inform round
		int seat = table.getOwnPlayer().getSeatState();
		int res = MoveValidator.checkCard(table.getGame(),seat,card,getCards());
		if (res == 1) {
			lastPlayedIndex = selectedIndex;
		}
	}

	public void handleClick(MouseEvent me, int top) {
		// Exact equality accepts only a plain left click with no modifier keys held.
		if (me.getModifiers() != InputEvent.BUTTON1_MASK) {
			return;
		}
		// find topmost card that has been clicked
		for (int i=cards.length-1; i>=0; i--) {
			if (cards[i]!=null) {
				if (selectedIndex==i) {
					// The hit box matches paintCards: a selected card is hit from top, the others
					// only from top+20.
					if (me.getX()>=10+i*slotWidth() && 
						me.getX()<=10+i*slotWidth()+TableFrame.cardSize.width && 
						me.getY()>=top && 
						me.getY()<=table.bottomPanel.getLocation().y) 
					{
						// unselect
						selectCard(-1);
						table.refreshPlayButton();
						table.refreshHesitateButton();
						table.repaint();
						return;
					}
				} else {
					if (me.getX()>=10+i*slotWidth() && 
						me.getX()<=10+i*slotWidth()+TableFrame.cardSize.width && 
						me.getY()>=top+20 && 
						me.getY()<=table.bottomPanel.getLocation().y) 
					{
						// select
						selectCard(i);
						table.refreshPlayButton();
						table.refreshHesitateButton();
						table.repaint();
						return;
					}
				}
			}
		}
	}

	public void selectCard(int newIndex) {
		// Any change of selection, including clearing it, unlocks playing again.
		lastPlayedIndex = -1;
		this.selectedIndex = newIndex;
	}

	int countCards() {
		int n = 0;
		for (int i=0; i<cards.length; i++) {
			if (cards[i]!=null) {
				n++;
			}
		}
		return n;
	}

	/**
	 * @return 1 okay
	 *        -1 list full
	 *        -2 place occupied
	 */
	int placeCard(Card card, int index) {
		// An index of -1, which firstFreeSlot returns when the hand is full, also ends here.
		if (index<0 || index>=HAND_SIZE) {
			return -1;
		}
		if (cards[index]!=null) {
			return -2;
		}
		cards[index] = card;
		DokoConsole.getResources().playSound("aDealing");
		table.repaint();
		return 1;
	}

	/**
	 * @return 1 okay
	 *        -2 list full
	 */
	public int addCard(Card card) {
		int index = firstFreeSlot();
		if (index==-1) {
			return -2;
		}
		// The result of placeCard is not checked, because firstFreeSlot returned a slot that is
		// empty and in range.
		placeCard(card,index);
		return 1;
	}

	/**
	 * @return 1 okay
	 *        -1 list full
	 */
	int addCards(CardStack list) {
		// Stops at the first card that does not fit; the cards placed before it stay in the hand.
		for (int i=0; i<list.size();i++) {
			if (placeCard(list.get(i),firstFreeSlot())<0) {
				return -1;
			}
		}
		return 1;
	}

	public void clearCards() {
		for (int i=0; i<cards.length; i++) {
			cards[i] = null;
		}
		selectCard(-1);
	}

	public void removeCard(int value, int suit) {
		// first is the first match, last the last later one. Of two identical cards the selected
		// copy is removed, clearing the selection; otherwise the first. No match removes nothing.
		int first = -1;
		int last = -1;
		for (int i=0; i<cards.length; i++) {
			if (cards[i]!=null && 
				cards[i].getSuit() == suit && 
				cards[i].getValue() == value) 
			{
				if (first==-1) {
					first = i;
				} else {
					last = i;
				}
			}
		}
		if (first!=-1 && selectedIndex == first) {
			cards[first] = null;
			selectCard(-1);
		} else if (last!=-1 && selectedIndex == last) { 
			cards[last] = null;
			selectCard(-1);
		} else if (first!=-1) {
			cards[first] = null;
		}
		table.repaint();
	}

	public void startSortTimer(int gameKind) {
		// With sort order setting 2, no sort is scheduled.
		if (DokoConsole.getInstance().getSettingsFrame().getSortOrder() == 2) {
			return;
		}
		// One-shot 100 ms timer; restart drops a sort still waiting, so only the last gameKind
		// applies.
		if (sortTimer == null) {
			sortTimer = new Timer(100,this);
			sortTimer.setRepeats(false);
		}
		pendingKind = gameKind;
		sortTimer.restart();
	}

	public CardStack getCards() {
		CardStack cl = new CardStack();
		for (int i=0; i<cards.length; i++) {
			if (cards[i]!=null) {
				cl.add(cards[i]);
			}
		}
		return cl;
	}

	public Card getSelectedCard() {
		if (selectedIndex == -1) {
			return null;
		}
		return cards[selectedIndex];
	}

	public int indexOf(Card card) {
		for (int i=0; i<cards.length; i++) {
			if (cards[i]!=null && cards[i].matches(card)) {
				return i;
			}
		}
		return -1;
	}

	private int firstFreeSlot() {
		for (int i=0; i<cards.length; i++) {
			if (cards[i]==null) {
				return i;
			}
		}
		return -1;
	}

	private int slotWidth() {
		// The width left of the side panel, minus 210, is shared among the 12 slots using integer
		// division; for example a side panel at x 810 gives (810-210)/12 = 50.
		return (table.sidePanel.getLocation().x-210) / cards.length;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent evt) {
		// Only the sort timer triggers a re-sort here.
		if (evt.getSource() != sortTimer) {
			return;
		}
		// rearrange the hand according to the pending game kind
		CardStack sorted;
		// Sort order setting 1 selects the alternative order; any other value selects the standard
		// order.
		if (DokoConsole.getInstance().getSettingsFrame().getSortOrder()==1) {
			sorted = Calc.sortAlternative(getCards(),pendingKind);
		} else {
			sorted = Calc.sortStandard(getCards(),pendingKind);
		}
		// Refilling from the sorted stack packs cards into slots 0..n-1, closing gaps; the selected
		// card stays selected in its new slot.
		Card selected = getSelectedCard();
		clearCards();
		// Every card refilled through placeCard plays the dealing sound and repaints the table.
		addCards(sorted);
		if (selected != null) {
			selectCard(indexOf(selected));
		}
		sortTimer.stop();
		DokoConsole.getResources().playSound("aDealing");
	}

}
