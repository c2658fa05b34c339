/*
 * Gives the quick slots the very same Hashtable as Bag.items, so adding to or removing from the
 * bag changes this view too.
 */
package com.engine.item;

import java.util.Hashtable;

/**
 * Items a quick slot can hold, by String.valueOf(id): the bag's own table.
 */
public final class EquipBook {
    public static final Hashtable equips = Bag.items;
}
