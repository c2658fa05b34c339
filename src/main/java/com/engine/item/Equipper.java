/*
 * refresh walks every card in Deck.cards for the chosen slot. It adds to the player's stats only
 * the difference between what each card should give now and what it recorded last time, then
 * records the new share.
 */
package com.engine.item;

import app.game.actor.PlayerData;
import com.game.card.Card;
import com.game.card.Deck;

import java.util.Enumeration;

/**
 * Keeps the hero's stats in step with the equipped cards. Each equipment card keeps in values[10-14]
 * what it has added to the stats (attack, defence, speed, dodge, crit), so a saved card and saved
 * stats stay in agreement.
 */
public final class Equipper {
    /**
     * The two arrays are parallel: PLAYER_STAT[i] receives card stat CARD_STAT[i], and the share
     * is kept in values[10 + i].
     */
    private static final int[] PLAYER_STAT = {5, 6, 8, 9, 10};
    private static final int[] CARD_STAT = {4, 5, 10, 6, 7};

    /** Sets the share of each card of a slot (-1 every slot): its stats while equipped, else none. */
    public static void refresh(PlayerData player, int slot) {
        for (Enumeration e = Deck.cards.elements(); e.hasMoreElements();) {
            Card card = (Card) e.nextElement();
            if (slot == -1 || card.getSlot() == slot) {
                // Only cards with flags[7] == 1 give their stats; any other card's share falls to
                // zero.
                short[] stats = card.flags[7] == 1 ? card.getStats() : null;
                for (int i = 0; i < PLAYER_STAT.length; i++) {
                    int value = stats == null ? 0 : stats[CARD_STAT[i]];
                    // A card with attack 12 and a recorded 0 adds 12. Unequipped later, its value
                    // is 0 and 12 is taken back. Calling again with nothing changed adds 0.
                    player.stats[PLAYER_STAT[i]] += value - card.values[10 + i];
                    card.values[10 + i] = (short) value;
                }
            }
        }
    }
}
