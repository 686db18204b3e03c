package prip.od.doko.round;

import prip.game.cards.Card;

/** Told when a {@link Player} receives or plays a card. */
public interface PlayerListener {

    void cardAdded(Card card, Player player);

    void cardPlayed(Card card, Player player);
}
