/*
 * Keeps box cards in one static table, which Card.holder returns for type 9 and resetCards
 * empties.
 */
package com.game.card;

import java.util.Hashtable;

/**
 * Boxes (type 9).
 */
public final class CardSetC {
    public static Hashtable cards = new Hashtable();

    /** Books an opened box: its stack loses one, and the last one leaves the set. */
    public static void open(Card box) {
        box.spend(1);
    }
}
