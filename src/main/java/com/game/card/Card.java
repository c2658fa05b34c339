/*
 * Models one card or stack and its rules. create and generate build a card from the CardData
 * tables, and each holder table keeps it under its id as a decimal string. spend, sell and
 * evaluate change its count, the gold and its levels. Equipment stats come from getStats, and
 * Equipper is asked to refresh a slot whenever an equipped card in it changes.
 */
package com.game.card;

import app.game.GameMain;
import app.game.Gfx;
import app.game.actor.PlayerData;
import com.engine.item.Bag;
import com.engine.item.Equipper;
import com.game.cards.CardData;

import java.util.Hashtable;

/**
 * One card: hero, equipment, rune, gem, material or item, described by the CardData tables.
 * Types: 0 hero, 1 consumable, 3 sell-only, 4 gem or material, 8 rune, 9 box, 10 equipment.
 * codes: 0 type, 1 data id, 2 id (the holder key: bag key group or type << 24 | data id << 8 |
 * copy number), 3 set (1 item tables, 0 card tables). values: 0 item value (HP healed, box drop row,
 * charm bonus), 1 enhance level, 2 inlay level, 3 level, 5 frames until a skill is ready, 9 quality
 * (0-3, 1000 unidentified, 1001 identified) or a charm's bonus %, 10-14 what equipment has added to
 * the hero's stats (Equipper). flags[7] is 1 while equipped.
 * sockets hold the card ids of inlaid runes, -1 when empty.
 */
public final class Card {
    /** Success chance in % by enhance level, by inlay level and by rune socket; each length is the maximum. */
    public static int[] enhanceChances = {100, 90, 80, 70, 60, 50, 40, 30, 20};
    public static int[] inlayChances = {100, 70, 50, 30, 10};
    public static int[] socketChances = {80, 50, 30};

    public int[] codes = new int[4];
    public short[] values = new short[15];
    public byte[] flags = new byte[8];
    public short[] sockets;
    /**
     * Stack size; spend removes the card from its holder once this reaches zero or less.
     */
    private int count = 1;

    private Card() {
    }

    /** A new card of set 1 (item tables) or any other set (card tables). */
    public static Card create(byte set, short id) {
        Card card = new Card();
        card.codes[1] = id;
        if (set == 1) {
            short[] kind = CardData.kinds[id];
            card.codes[0] = kind[1];
            // The copy number in bits 0-7 starts at 0, and the bag key group sits in the top byte.
            card.codes[2] = kind[3] << 24 | id << 8;
            card.codes[3] = 1;
            card.values[0] = kind[4];
            // A luck charm copies its bonus into values[9], the field evaluate adds to the chance.
            if (kind[1] == 4 && kind[0] == 6) {
                card.values[9] = kind[4];
            }
        } else {
            short[] stat = CardData.statTable[id];
            card.codes[0] = stat[2];
            card.codes[2] = stat[2] << 24 | id << 8;
            // Every socket starts empty (-1); the number of sockets comes from column 3 of the
            // stat row.
            card.sockets = new short[stat[3]];
            for (int i = 0; i < stat[3]; i++) {
                card.sockets[i] = -1;
            }
        }
        return card;
    }

    /** A dropped card: equipment comes unidentified one time in four, else of quality 0-3. */
    public static Card generate(byte set, short id) {
        Card card = create(set, id);
        if (card.getType() == 10) {
            // Only equipment gets a quality; other types keep values[9] as create left it.
            card.values[9] = (short) (Gfx.random(0, 3) == 0 ? 1000 : Gfx.random(0, 3));
        }
        return card;
    }

    /** The data id inside an id. */
    public static int dataIdOf(int id) {
        // Drops the copy number in the low byte and the type in the top byte: id 0x0A001203 gives
        // 0x12, which is 18.
        return id >> 8 & 0xFFFF;
    }

    /** Whether the card is equipped. */
    public static boolean isEquipped(PlayerData player, Card card) {
        return card.flags[7] == 1;
    }

    /** Sells quantity cards of the stack, taking equipment off first. */
    public static void sell(PlayerData player, Card card, int quantity) {
        // Equipment is taken off first, so the hero's stats stop counting it before it leaves.
        if (card.flags[7] == 1) {
            Deck.unequip(player, card);
        }
        // Asking to sell more than the stack holds sells the whole stack; the gold is one card's
        // price times the count sold.
        quantity = Math.min(quantity, card.count);
        GameMain.addGold(card.getPrice() * quantity);
        card.spend(quantity);
    }

    /**
     * Enhances equip with material (enhance stone: enhance level; gem: inlay level; rune: next empty
     * socket), a charm in scroll adding its bonus to the chance. Returns 0 no material, 1 wrong
     * material or slot, 2 too little gold, 5 ready, 6 level full, 7 no socket, 8 sockets full, 9
     * unidentified; with commit it takes the gold, one material and one charm and returns 4 success
     * or 3 failure.
     */
    public static int evaluate(PlayerData player, Card equip, Card material, boolean commit, Card scroll) {
        if (equip == null || material == null || material.count <= 0) {
            return 0;
        }
        if (equip.values[9] == 1000) {
            return 9;
        }
        int chance;
        int cost;
        int socket = -1;
        // Only type 4 cards have a material kind; any other non-rune material ends in result 1.
        int kind = material.getType() == 4 ? CardData.kinds[material.codes[1]][0] : -1;
        if (material.getType() == 8) {
            if (equip.sockets == null || equip.sockets.length == 0) {
                return 7;
            }
            // Walking down from the last socket leaves socket at the lowest empty one: sockets {5,
            // -1, -1} give socket 1, chance 50 and cost 600.
            for (int i = equip.sockets.length - 1; i >= 0; i--) {
                if (equip.sockets[i] < 0) {
                    socket = i;
                }
            }
            if (socket < 0) {
                return 8;
            }
            chance = socketChances[socket];
            cost = 300 * (socket + 1);
        } else if (kind == 0) {
            // Enhance level 3 gives chance 70 and cost 400; at level 9, the table's length, the
            // level is full.
            if (equip.values[1] >= enhanceChances.length) {
                return 6;
            }
            chance = enhanceChances[equip.values[1]];
            cost = 100 * (equip.values[1] + 1);
        } else if (kind >= 1 && kind <= 5 && kind == equip.getSlot() + 1) {
            if (equip.values[2] >= inlayChances.length) {
                return 6;
            }
            chance = inlayChances[equip.values[2]];
            cost = 200 * (equip.values[2] + 1);
        } else {
            return 1;
        }
        // stats[14] is the gold checked against the cost; without commit nothing changes, so a
        // call can preview results 0-2 and 5-9.
        if (player.stats[14] < cost) {
            return 2;
        }
        if (!commit) {
            return 5;
        }
        // Gold and material are taken before the roll, so a failure still costs them.
        GameMain.addGold(-cost);
        material.spend(1);
        if (scroll != null && scroll.count > 0) {
            // The charm's bonus can lift the chance past 100, and the charm is spent whether the
            // roll succeeds or fails.
            chance += scroll.values[9];
            scroll.spend(1);
        }
        if (Gfx.random(1, 100) > chance) {
            return 3;
        }
        if (socket >= 0) {
            // A rune fills the chosen socket with its data id; any other material raises the
            // enhance level for kind 0, or the inlay level for a gem.
            equip.sockets[socket] = (short) material.codes[1];
        } else {
            equip.values[kind == 0 ? 1 : 2]++;
        }
        // Equipped gear changes the hero's stats, so its slot is refreshed.
        if (equip.flags[7] == 1) {
            Equipper.refresh(player, equip.getSlot());
        }
        return 4;
    }

    /** The table holding cards of a type, or null for heroes. */
    public static Hashtable holder(int type) {
        switch (type) {
            case 1:
            case 3:
                return Bag.items;
            case 4:
                return CardSetB.cards;
            case 8:
                return CardSetA.cards;
            case 9:
                return CardSetC.cards;
            case 10:
                return Deck.cards;
            default:
                // Heroes and any type not listed here have no holder.
                return null;
        }
    }

    /** Takes n off the stack; the last one leaves its holder. */
    public void spend(int n) {
        count -= n;
        if (count <= 0) {
            holder(getType()).remove(String.valueOf(getId()));
        }
    }

    /** Raises the enhance level by one, up to its maximum. */
    public void upgrade() {
        // Levels run 0-9, the length of enhanceChances; at 9 the call does nothing.
        if (values[1] < enhanceChances.length) {
            values[1]++;
            if (flags[7] == 1) {
                Equipper.refresh(GameMain.player, getSlot());
            }
        }
    }

    public int getType() {
        return codes[0];
    }

    public int getDataId() {
        return codes[1];
    }

    public int getId() {
        return codes[2];
    }

    /** The kind of card, alike for every copy: type << 16 | data id. */
    public int getCode() {
        return codes[0] << 16 | codes[1];
    }

    public int getHash() {
        // The result changes with the id or any value; sockets, flags and count do not enter it.
        return java.util.Arrays.hashCode(values) * 31 + codes[2];
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSlot() {
        // Items (set 1) have no slot and return -1; cards read column 1 of their stat row.
        return codes[3] == 1 ? -1 : CardData.statTable[codes[1]][1];
    }

    public int getImage() {
        return codes[3] == 1 ? CardData.itemIcons[codes[1]][0] : CardData.statTable[codes[1]][0];
    }

    public String getName() {
        String name = (codes[3] == 1 ? CardData.itemNames : CardData.cardNames)[codes[1]][0];
        // An enhanced card shows its level after a plus, so level 3 gives name+3.
        return values[1] > 0 ? name + "+" + values[1] : name;
    }

    public String getDescription() {
        return (codes[3] == 1 ? CardData.itemNames : CardData.cardNames)[codes[1]][1];
    }

    public int getRarity() {
        return values[9];
    }

    public byte getEnhanceLevel() {
        return (byte) values[1];
    }

    public byte getInlayLevel() {
        return (byte) values[2];
    }

    public int getLevel() {
        return values[3];
    }

    /** Sell price of one: equipment gains with quality and levels, and an unidentified one sells for half. */
    public int getPrice() {
        int price = codes[3] == 1 ? CardData.kinds[codes[1]][2] : CardData.statTable[codes[1]][10];
        if (getType() == 10) {
            // A base price of 100 sells for 50 unidentified, 300 identified and 200 at quality 2;
            // enhance 3 plus inlay 2 then adds 5/5 of that, so 200 becomes 400.
            price = values[9] == 1000 ? price / 2 : values[9] == 1001 ? price * 3 : price + price * values[9] / 2;
            price += price * (values[1] + values[2]) / 5;
        }
        return price;
    }

    /**
     * 4 attack, 5 defence, 6 dodge, 7 crit, 10 speed: the table's, raised 20% per quality step (80% when
     * identified), 10% per enhance level and 5% per inlay level, plus the inlaid runes'.
     */
    public short[] getStats() {
        short[] stats = new short[11];
        if (codes[3] == 1) {
            // Items have no stats, so the array stays all zeros.
            return stats;
        }
        // Quality 2, enhance 3 and inlay 1 give 100 + 40 + 30 + 5 = 175%; unidentified equipment
        // gets no quality bonus.
        int percent = 100 + (values[9] == 1001 ? 80 : values[9] < 1000 ? 20 * values[9] : 0) + 10 * values[1] + 5 * values[2];
        add(stats, CardData.statTable[codes[1]], percent);
        for (int i = 0; sockets != null && i < sockets.length; i++) {
            if (sockets[i] >= 0) {
                // Runes add their own table row unscaled.
                add(stats, CardData.statTable[sockets[i]], 100);
            }
        }
        return stats;
    }

    /** Adds a table row's stats raised by percent, rounded up. */
    private static void add(short[] stats, short[] row, int percent) {
        // Row columns 5-9 feed stats 4-7 and 10. Adding 99 before dividing rounds up for
        // non-negative stats, so 10 attack at 175% gives 18, not 17.
        stats[4] += (row[5] * percent + 99) / 100;
        stats[5] += (row[6] * percent + 99) / 100;
        stats[6] += (row[7] * percent + 99) / 100;
        stats[7] += (row[8] * percent + 99) / 100;
        stats[10] += (row[9] * percent + 99) / 100;
    }
}
