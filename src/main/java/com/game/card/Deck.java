/*
 * Tracks equipment cards and which of them are worn. tryEquip and unequip flip flags[7] and ask
 * Equipper to refresh that slot, and setSlot copies the worn cards' looks onto the hero. Only the
 * flags mark what is worn, so every check walks the whole table.
 */
package com.game.card;

import app.game.actor.PlayerData;
import com.engine.item.Equipper;
import com.game.cards.CardData;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The hero's equipment cards (type 10), equipped ones flagged in flags[7], one per slot 0-4.
 */
public final class Deck {
    public static Hashtable cards = new Hashtable();

    /** Puts the look of the cards equipped in a slot (-1 every slot) on the hero, and its stats in step. */
    public static void setSlot(PlayerData player, int slot) {
        for (Enumeration e = cards.elements(); e.hasMoreElements();) {
            Card card = (Card) e.nextElement();
            if (card.flags[7] == 1 && (slot == -1 || card.getSlot() == slot)) {
                // The look layer comes from the ids row named by column 11 of the card's links,
                // and the frame comes from column 4 of its stat row.
                player.setSlot(CardData.ids[CardData.cardLinks[card.getDataId()][11]][1], CardData.statTable[card.getDataId()][4]);
            }
        }
        Equipper.refresh(player, slot);
    }

    /** Equips an identified card of the hero's level, in place of the one in its slot. */
    public static boolean tryEquip(PlayerData player, Card card) {
        // Column 12 of the stat row is the level needed, compared against stats[19]; unidentified
        // cards (quality 1000) are refused.
        if (card.getType() != 10 || card.values[9] == 1000 || player.stats[19] < CardData.statTable[card.getDataId()][12]) {
            return false;
        }
        for (Enumeration e = cards.elements(); e.hasMoreElements();) {
            Card other = (Card) e.nextElement();
            // Every card in the same slot is taken off, the new one included, before only the new
            // one is flagged, so a slot holds one worn card.
            if (other.getSlot() == card.getSlot()) {
                other.flags[7] = 0;
            }
        }
        card.flags[7] = 1;
        Equipper.refresh(player, card.getSlot());
        return true;
    }

    public static boolean unequip(PlayerData player, Card card) {
        // A card that is not worn changes nothing and returns false.
        if (card.flags[7] != 1) {
            return false;
        }
        card.flags[7] = 0;
        Equipper.refresh(player, card.getSlot());
        return true;
    }
}
