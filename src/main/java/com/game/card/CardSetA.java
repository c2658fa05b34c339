/*
 * Holds these cards in one static table; Card.holder returns it for type 8, and spend removes from
 * it by id.
 */
package com.game.card;

import java.util.Hashtable;

/**
 * Runes (type 8).
 */
public final class CardSetA {
    public static Hashtable cards = new Hashtable();
}
