/*
 * Handles bag cards: take spends one consumable and applies its healing, and add files a card into
 * the table that Card.holder gives for its type. Stackable cards merge into one entry by id, while
 * equipment is renumbered so that every copy keeps its own key.
 */
package com.engine.item;

import app.game.actor.PlayerData;
import com.game.card.Card;
import com.game.cards.CardData;

import java.util.Hashtable;

/**
 * The bag: consumables and sell-only items (types 1 and 3) by String.valueOf(id).
 */
public final class Bag {
    public static Hashtable items = new Hashtable();

    /** Uses one consumable: it heals HP and MP by its table values, up to their maximums. */
    public static void take(PlayerData player, Card card) {
        short[] kind = CardData.kinds[card.getDataId()];
        // stats[1] and stats[3] are raised by kind[4] and kind[5], and capped by stats[2] and
        // stats[4].
        player.stats[1] = Math.min(player.stats[2], player.stats[1] + kind[4]);
        player.stats[3] = Math.min(player.stats[4], player.stats[3] + kind[5]);
        card.spend(1);
    }

    /** Puts a card into the table its type is listed in: onto its stack, or as a new copy of equipment. */
    public static void add(Card card) {
        Hashtable table = Card.holder(card.getType());
        if (card.getType() == 10) {
            // Equipment drops its id's low byte and takes the first free number after it. If
            // 0x1200 is taken, the card becomes 0x1201.
            int id = card.getId() & ~0xFF;
            while (table.containsKey(String.valueOf(id))) {
                id++;
            }
            // The new id is written into codes[2], so getId returns it for the put below.
            card.codes[2] = id;
        } else if (table.containsKey(String.valueOf(card.getId()))) {
            Card held = (Card) table.get(String.valueOf(card.getId()));
            // For a stack, the counts are added and the new card itself is not stored.
            held.setCount(held.getCount() + card.getCount());
            return;
        }
        table.put(String.valueOf(card.getId()), card);
    }
}
