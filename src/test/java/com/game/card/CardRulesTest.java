/*
 * Exercises item rules directly on the static card tables after CardData.resetCards rebuilds a new
 * run's cards. It covers equipping and unequipping against the player's stats, stat growth from
 * quality, level and runes, selling, using potions, opening boxes, and the result codes of
 * Card.evaluate. Cards are found by key strings made of the type in the top byte and the id
 * shifted left 8, with the low byte telling copies apart. Equipper.refresh recomputes the player's
 * stats from what is worn.
 */
package com.game.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.GameMain;
import app.game.actor.PlayerData;
import com.engine.item.Bag;
import com.engine.item.Equipper;
import com.game.cards.CardData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the items behind the bag and enhance pages, on the cards of a new run. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {
    PlayerData p;
    int[] s;

    /**
     * Deck keys use type 10. For example, id 3 gives 10<<24 | 3<<8 = 167772928, written as a
     * decimal string.
     */
    static Card deck(int id) {
        return (Card) Deck.cards.get("" + (10 << 24 | id << 8));
    }

    static Card item(java.util.Hashtable t, int id) {
        return (Card) t.get("" + (0x3000000 | id << 8));
    }

    /** Attack, defence, speed, dodge, crit. */
    int[] stats() {
        return new int[] {s[5], s[6], s[8], s[9], s[10]};
    }

    @Before
    public void newRun() {
        CardData.resetCards();
        GameMain.player = p = new PlayerData();
        s = p.stats;
        // Refreshing with -1 brings the new player's stats in line with the starting equipment
        // before any test reads them.
        Equipper.refresh(p, -1);
    }

    @Test
    public void equipReplacesTheSlotsCardAndUnequipGivesTheStatsBack() {
        // base holds the bare stats, and the starting equipment adds 15 attack, 5 defence and 24
        // crit.
        int[] base = {13, 6, 4, 5, 50};
        assertArrayEquals(new int[] {13 + 15, 6 + 5, 4, 5, 50 + 24}, stats());
        Card blade = deck(7);
        // Card 7, card 9 and rune 8 from set A are refused as they stand, while card 3 goes on.
        // Setting the blade's index 9 value to 1001 then lets it equip.
        assertFalse(Deck.tryEquip(p, blade));
        assertFalse(Deck.tryEquip(p, deck(9)));
        assertFalse(Deck.tryEquip(p, (Card) CardSetA.cards.get("" + (8 << 24 | 8 << 8))));
        assertTrue(Deck.tryEquip(p, deck(3)));
        blade.values[9] = 1001;
        assertTrue(Deck.tryEquip(p, blade));
        // The blade took card 2's slot, so card 2's flag 7 is clear and unequipping it fails.
        assertEquals(0, deck(2).flags[7]);
        assertFalse(Deck.unequip(p, deck(2)));
        assertArrayEquals(new int[] {13 + 36, 6 + 5 + 10, 4 + 2, 5 + 2 + 6, 50 + 90}, stats());
        // A full refresh must give the same numbers as the step-by-step equips.
        Equipper.refresh(p, -1);
        assertArrayEquals(new int[] {13 + 36, 6 + 5 + 10, 4 + 2, 5 + 2 + 6, 50 + 90}, stats());
        // Taking off the three worn cards returns the stats exactly to base.
        assertTrue(Deck.unequip(p, blade));
        assertTrue(Deck.unequip(p, deck(1)));
        assertTrue(Deck.unequip(p, deck(3)));
        assertArrayEquals(base, stats());
    }

    @Test
    public void equipmentStatsGrowWithQualityLevelsAndRunes() {
        Card sword = deck(2);
        sword.values[1] = 2;
        sword.values[2] = 1;
        sword.sockets[1] = 8;
        // Quality 2 at index 1, level 1 at index 2 and rune 8 in socket 1 give (12*145+99)/100 + 5
        // = 18 + 5 = 23; the +99 rounds the percentage up.
        assertEquals((12 * 145 + 99) / 100 + 5, sword.getStats()[4]);
        sword.values[1] = 0;
        sword.values[2] = 0;
        sword.sockets[1] = -1;
        // Upgrading the worn sword raises attack from 28 to 29 at once.
        sword.upgrade();
        assertEquals(13 + 16, s[5]);
        assertEquals("铁剑+1", sword.getName());
        assertEquals(100, deck(7).getPrice());
        deck(7).values[9] = 1001;
        // An index 9 value of 1001 raises card 7's price from 100 to 600 and its index 4 stat to
        // 20*180/100 = 36.
        assertEquals(600, deck(7).getPrice());
        assertEquals(20 * 180 / 100, deck(7).getStats()[4]);
    }

    @Test
    public void sellingPaysPerCardUpToTheStackAndTakesEquipmentOff() {
        Card tooth = item(Bag.items, 43);
        // Selling 2 of the 4 teeth pays 30, or 15 each. Asking for 9 then sells only the 2 left
        // and removes the stack.
        Card.sell(p, tooth, 2);
        assertEquals(30, s[14]);
        assertEquals(2, tooth.getCount());
        Card.sell(p, tooth, 9);
        assertEquals(60, s[14]);
        assertNull(item(Bag.items, 43));
        // Selling worn card 1 pays 40, takes its 5 defence off and removes it from the deck.
        Card.sell(p, deck(1), 1);
        assertEquals(100, s[14]);
        assertEquals(6, s[6]);
        assertNull(deck(1));
        assertEquals(60 + 30, deck(2).getPrice());
    }

    @Test
    public void usingHealsUpToTheMaximumAndTheLastOneLeavesTheBag() {
        Card potion = item(Bag.items, 28);
        // From HP 10 a potion heals 100, to 110, and the next is capped at the 120 maximum. Three
        // more use up the stack of five, and the empty stack leaves the bag.
        s[1] = 10;
        Bag.take(p, potion);
        assertEquals(110, s[1]);
        Bag.take(p, potion);
        assertEquals(120, s[1]);
        for (int i = 0; i < 3; i++) {
            Bag.take(p, potion);
        }
        assertNull(item(Bag.items, 28));
    }

    @Test
    public void openingSpendsTheBoxAndDropsComeStackedOrAsNewCopies() {
        // Opening box 46 spends it and leaves set C empty.
        CardSetC.open(item(CardSetC.cards, 46));
        assertTrue(CardSetC.cards.isEmpty());
        // A generated potion stacks onto the existing five, making six.
        Bag.add(Card.generate((byte) 1, (short) 28));
        assertEquals(6, item(Bag.items, 28).getCount());
        // A second id 3 armour gets low byte 1 in its key and is stored beside the first.
        Card armour = Card.create((byte) 0, (short) 3);
        Bag.add(armour);
        assertSame(armour, Deck.cards.get("" + (10 << 24 | 3 << 8 | 1)));
        boolean unidentified = false;
        boolean identified = false;
        // Over 200 rolls every rarity must be 1000 or 0 to 3, and both kinds must turn up.
        for (int i = 0; i < 200; i++) {
            int q = Card.generate((byte) 0, (short) 3).getRarity();
            assertTrue(q == 1000 || q >= 0 && q <= 3);
            unidentified |= q == 1000;
            identified |= q != 1000;
        }
        assertTrue(unidentified && identified);
    }

    @Test
    public void enhanceAndInlayCheckThenTakeGoldMaterialAndCharm() {
        Card sword = deck(2);
        Card helm = deck(1);
        Card stone = item(CardSetB.cards, 40);
        Card gem = item(CardSetB.cards, 41);
        Card charm = item(CardSetB.cards, 42);
        Card rune = (Card) CardSetA.cards.get("" + (8 << 24 | 8 << 8));
        // With no material the result is 0. Card 7 with a stone gives 9, and the sword with a
        // stone gives 2 while gold is still 0.
        assertEquals(0, Card.evaluate(p, sword, null, true, null));
        assertEquals(9, Card.evaluate(p, deck(7), stone, true, null));
        assertEquals(2, Card.evaluate(p, sword, stone, true, null));
        // With 1000 gold, the calls with false return 5, 1 and 7 and spend nothing, as the stone
        // count of 3 and gold of 1000 below confirm.
        GameMain.addGold(1000);
        assertEquals(5, Card.evaluate(p, sword, stone, false, null));
        assertEquals(1, Card.evaluate(p, sword, gem, false, null));
        assertEquals(7, Card.evaluate(p, helm, rune, false, null));
        assertEquals(3, stone.getCount());
        assertEquals(1000, s[14]);
        // Applying rune 8 with the charm fills socket 0, uses up the charm, leaves one rune, costs
        // 300 gold and adds 5 attack.
        assertEquals(4, Card.evaluate(p, sword, rune, true, charm));
        assertEquals(8, sword.sockets[0]);
        assertNull(item(CardSetB.cards, 42));
        assertEquals(1, rune.getCount());
        assertEquals(700, s[14]);
        assertEquals(28 + 5, s[5]);
        sword.sockets[1] = 8;
        // With socket 1 also holding 8, the rune returns 8. The gem on the helm returns 4, which
        // raises its inlay level to 1 for 200 gold.
        assertEquals(8, Card.evaluate(p, sword, rune, true, null));
        assertEquals(4, Card.evaluate(p, helm, gem, true, null));
        assertEquals(1, helm.getInlayLevel());
        assertEquals(500, s[14]);
        // Zeroing the first enhance chance forces result 3: the level stays 0, but a stone and 100
        // gold are still taken. The shared static array is restored in finally.
        int[] chance = Card.enhanceChances.clone();
        try {
            Card.enhanceChances[0] = 0;
            assertEquals(3, Card.evaluate(p, sword, stone, true, null));
        } finally {
            Card.enhanceChances = chance;
        }
        assertEquals(0, sword.getEnhanceLevel());
        assertEquals(2, stone.getCount());
        assertEquals(400, s[14]);
        // With a value of 9 at index 1, enhancing returns 6.
        sword.values[1] = 9;
        assertEquals(6, Card.evaluate(p, sword, stone, true, null));
    }
}
