/*
 * Holds the learned skill cards and counts down each skill's wait, one step per update call. clear
 * empties the table.
 */
package com.engine.item;

import com.game.card.Card;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The learned skills, as cards by String.valueOf(skill id).
 */
public final class SkillBook {
    public static Hashtable skills = new Hashtable();

    public static void clear() {
        skills.clear();
    }

    /** One frame: every skill's wait (values[5]) counts down to ready. */
    public static void update() {
        for (Enumeration e = skills.elements(); e.hasMoreElements();) {
            Card skill = (Card) e.nextElement();
            // The wait stops at 0 and never goes negative.
            if (skill.values[5] > 0) {
                skill.values[5]--;
            }
        }
    }
}
