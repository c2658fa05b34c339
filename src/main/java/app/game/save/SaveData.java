/*
 * Writes the run to one record as a flat sequence of ints and booleans through Storage, and reads
 * it back in exactly the same order, since the record holds no names or markers. save pulls from
 * GameMain, the quest state, the missions and the five card tables; load refills the quest state,
 * missions and card tables at once and parks the hero's stats, skills and slot positions in static
 * fields. Any change to the write order must be mirrored in load, or every later value is misread.
 */
package app.game.save;

import app.game.GameMain;
import app.log.EventLog;
import com.engine.item.Bag;
import com.engine.quest.Mission;
import com.engine.quest.QuestState;
import com.game.card.Card;
import com.game.card.CardSetA;
import com.game.card.CardSetB;
import com.game.card.CardSetC;
import com.game.card.Deck;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The run kept in save slot n (record "DCA_Save" + n): level, play time, the hero's stats, quick
 * skills, card slot positions, quest flags, counters and mission states, and the cards of the bag
 * and the other card holders. load fills
 * the fields that GameMain.initLevel (loadMode 1) hands to the player and the quests.
 */
public final class SaveData {
    /** The hero's stats array (PlayerData.stats). */
    public static int[] playerData;
    public static boolean[] questFlags;
    public static short[] questCounters;
    /** Skill id per skill slot; 0 empties the slot. */
    public static int[] quickSkills;
    public static int[][] slotPositions;

    /**
     * Record layout, in order: level, seconds played, stat count and stats, 4 skill ids, row count
     * and per row its length and values (GameMain.cardSlotPositions), flag count and flags, counter
     * count and counters, mission count and statuses, then for each card holder (see holders) its
     * card count and per card its 4 codes, count, 10 values, equipped flag, socket count and
     * sockets. Ends by updating the slot's summary in EventLog.
     */
    public static void save(int slot) {
        Storage storage = Storage.getInstance();
        storage.openWrite("DCA_Save" + slot);
        storage.write(GameMain.currentLevel);
        storage.write(GameMain.playSeconds);
        int[] stats = GameMain.player.stats;
        // Each part of varying length writes its length first, so load can size its arrays.
        storage.write(stats.length);
        for (int i = 0; i < stats.length; i++) {
            storage.write(stats[i]);
        }
        for (int i = 0; i < 4; i++) {
            // With no skill slots every saved skill id is 0, which empties the slot on load.
            Card skill = GameMain.skillSlots == null ? null : GameMain.skillSlots[i].getCard();
            storage.write(skill == null ? 0 : skill.getId());
        }
        int[][] positions = GameMain.cardSlotPositions;
        storage.write(positions.length);
        for (int i = 0; i < positions.length; i++) {
            storage.write(positions[i].length);
            for (int j = 0; j < positions[i].length; j++) {
                storage.write(positions[i][j]);
            }
        }
        storage.write(QuestState.flags.length);
        for (int i = 0; i < QuestState.flags.length; i++) {
            storage.write(QuestState.flags[i]);
        }
        storage.write(QuestState.counters.length);
        for (int i = 0; i < QuestState.counters.length; i++) {
            storage.write(QuestState.counters[i]);
        }
        storage.write(Mission.missions.length);
        for (int i = 0; i < Mission.missions.length; i++) {
            storage.write(Mission.missions[i].status);
        }
        Hashtable[] holders = holders();
        for (int h = 0; h < holders.length; h++) {
            storage.write(holders[h].size());
            // Hashtable order is unspecified; this does not matter, because load keys every card
            // by its id again.
            Enumeration cards = holders[h].elements();
            while (cards.hasMoreElements()) {
                Card card = (Card) cards.nextElement();
                for (int i = 0; i < 4; i++) {
                    storage.write(card.codes[i]);
                }
                storage.write(card.getCount());
                for (int i = 0; i < card.values.length; i++) {
                    storage.write(card.values[i]);
                }
                storage.write(card.flags[7]);
                // -1 stands for no socket array, which load restores as null, apart from an empty
                // array of length 0.
                storage.write(card.sockets == null ? -1 : card.sockets.length);
                for (int i = 0; card.sockets != null && i < card.sockets.length; i++) {
                    storage.write(card.sockets[i]);
                }
            }
        }
        storage.closeWrite();
        // If closeWrite throws, this is not reached and the slot's summary stays as it was.
        EventLog.record(slot);
    }

    /**
     * Reads slot n back (see save). Level, play time, gold marks, quest flags, counters, mission
     * states and the cards take effect at once; the rest waits in the fields for initLevel.
     */
    public static void load(int slot) {
        Storage storage = Storage.getInstance();
        storage.openRead("DCA_Save" + slot);
        // Expects a saved slot: a missing record reads as zeros, leaving playerData empty, and the
        // gold read below then throws.
        GameMain.currentLevel = storage.readInt();
        GameMain.playSeconds = storage.readInt();
        playerData = new int[storage.readInt()];
        for (int i = 0; i < playerData.length; i++) {
            playerData[i] = storage.readInt();
        }
        // The gold check in GameMain.update expects the marks 38 and 99 above the gold.
        GameMain.goldMarkA = playerData[14] + 38;
        GameMain.goldMarkB = playerData[14] + 99;
        quickSkills = new int[4];
        for (int i = 0; i < 4; i++) {
            quickSkills[i] = storage.readInt();
        }
        slotPositions = new int[storage.readInt()][];
        for (int i = 0; i < slotPositions.length; i++) {
            slotPositions[i] = new int[storage.readInt()];
            for (int j = 0; j < slotPositions[i].length; j++) {
                slotPositions[i][j] = storage.readInt();
            }
        }
        questFlags = new boolean[storage.readInt()];
        for (int i = 0; i < questFlags.length; i++) {
            questFlags[i] = storage.readBoolean();
        }
        questCounters = new short[storage.readInt()];
        for (int i = 0; i < questCounters.length; i++) {
            questCounters[i] = (short) storage.readInt();
        }
        // The loaded arrays replace QuestState's, so questFlags and questCounters are the same
        // objects the quests then use.
        QuestState.flags = questFlags;
        QuestState.counters = questCounters;
        // The mission count comes from the record, and statuses go into the existing missions by
        // position.
        int count = storage.readInt();
        for (int i = 0; i < count; i++) {
            Mission.missions[i].status = storage.readInt();
        }
        Hashtable[] holders = holders();
        for (int h = 0; h < holders.length; h++) {
            // Each table is emptied first, so no card of the current run survives into the loaded
            // one.
            holders[h].clear();
            count = storage.readInt();
            for (int c = 0; c < count; c++) {
                // The four codes come back in saved order; the fourth and second feed Card.create,
                // then the first and third are set on the card.
                int type = storage.readInt();
                int dataId = storage.readInt();
                int id = storage.readInt();
                Card card = Card.create((byte) storage.readInt(), (short) dataId);
                card.codes[0] = type;
                card.codes[2] = id;
                card.setCount(storage.readInt());
                for (int i = 0; i < card.values.length; i++) {
                    card.values[i] = (short) storage.readInt();
                }
                card.flags[7] = (byte) storage.readInt();
                int sockets = storage.readInt();
                card.sockets = sockets < 0 ? null : new short[sockets];
                for (int i = 0; i < sockets; i++) {
                    card.sockets[i] = (short) storage.readInt();
                }
                // Keyed by the third code as a string; a duplicate id replaces the earlier card.
                holders[h].put(String.valueOf(id), card);
            }
        }
        storage.closeRead();
    }

    /** The tables that hold the hero's cards, keyed by card id. */
    static Hashtable[] holders() {
        // Builds a new array on each call, but over the same static tables; save and load both
        // rely on this order.
        return new Hashtable[] {Bag.items, CardSetA.cards, CardSetB.cards, CardSetC.cards, Deck.cards};
    }
}
