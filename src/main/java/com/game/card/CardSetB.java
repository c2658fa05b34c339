/*
 * Holds these cards in one static table; Card.holder returns it for type 4, and spend removes from
 * it by id.
 */
package com.game.card;

import java.util.Hashtable;

/**
 * Gems and materials (type 4).
 */
public final class CardSetB {
    public static Hashtable cards = new Hashtable();
}
