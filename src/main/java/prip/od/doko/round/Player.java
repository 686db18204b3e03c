package prip.od.doko.round;

import java.util.Vector;

import prip.game.cards.Card;
import prip.game.cards.CardStack;

/** Implements a player of the game. The player has handcards (hand) and a discard stack */
public class Player { 

public static final int DEFAULT_TIME = 60;
private CardStack hand				= new CardStack();		//Handkarten des Spielers
private CardStack discard			= new CardStack();		//Ablagekartenstapel des Spielers
									//allg Var fuer getSeat
private int seat					= 0;			// platznummer
private int timeRemaining			= DEFAULT_TIME;			// uebrige zeit auf dem timer
private boolean ticking				= false;			//ticking noetig
private Vector listeners			= new Vector();			//listener fuer diese Klasse speziell
int bonus							= 0;

/** Adds a new card to handcardstack and discardstack of the player and informs its listeners
 	@param   card  Card that was added
 */
public void addCard(Card card)   { 
	hand.add(card);
	// The card goes to both stacks; playCard removes it only from the hand, so discard keeps every
	// card received.
	discard.add(card);   
										//dealCard-Listener des Spielers benachrichtigen
	for (int i = 0; i < listeners.size(); i++) {
        ((PlayerListener)listeners.elementAt(i)).cardAdded(card,this);
 	}
}




/** Empties the players hand */
void resetHand(int par_seat)      { 	
	hand = Calc.truncate(hand, 0);
}




/** Tries to play a card of the players hand and informs the listeners
	@return card was played and was removed from the players hand
 */
public boolean playCard(Card par_card) { 
					//Versuch: return gibt zurueck, ob Karte gespielt wurde
	boolean played = hand.remove(par_card);
	
	// Listeners hear only about cards that were actually in the hand.
	if (played == false) return played;

	for (int j = 0; j < listeners.size(); j++) {
  		((PlayerListener)listeners.elementAt(j)).cardPlayed(par_card,this);
	}
					//return, ob gespielt wurde
									
	return played;		
}



/** Tries to play the card of the players hand with the given color and value
 	@param   par_color  color of the card
 	@param   par_value  value of the card
 	@return the card actually was in the players hand and was played
 */
public boolean playMatchingCard(int par_color, int par_value) { 
	
	// The first match is played; with duplicate cards only one is removed per call.
	for (int i = 0; i < hand.size(); i++) {
		Card card = hand.get(i);
		if (card.getColor() == par_color  && card.getValue() == par_value) {
			return playCard(card);
		}
	}
	
	return false;

}




/** Removes all cards of the player */
public void clearCards()   { 
	// New stacks are created, so stacks fetched earlier via getHand or getDiscard keep their old
	// cards.
	hand    = new CardStack();
	discard = new CardStack();
}



/** Adds a new listener
 	@param  par_listener  listener, that is added to the listeners
 */
public void addListener(PlayerListener par_listener)   { 
	listeners.addElement(par_listener);
	// Only a warning; the listener is still added.
	if (listeners.size() > 100) System.out.println("ACHTUNG! Zu viele Listener in Tisch.Spieler");
}



/** Removes a listener
 	@param  par_listener  will be removed from the listeners
 */
public void removeListener(PlayerListener par_listener) { listeners.removeElement(par_listener); }



/** @return the players cards */
public CardStack getHand()      { return hand; }



/** @return the players discard stack */
public CardStack getDiscard()   { return discard; }




/** @return the players seat number */
public int getSeat()      		{ return seat; }
									

public void startTicking()		{ ticking = true; }

public void tick()				{ 	if (ticking) { 
										// Each started tick costs 15 once: 60, 45, 30, 15, 0 after
										// four; further ticks go below zero.
										timeRemaining -= 15;
										ticking = false;
									}
								}
									
public void resetTimer() 		{ 	timeRemaining 	= DEFAULT_TIME;
									ticking			= false; 	}

public int getTimeRemaining()  	{ return timeRemaining; }

/** Sets the seat for the player */
public void setSeat(int par_seat)   { seat = par_seat; }

}
