/*
 * Keeps each slot's saved flag and summary both in memory and on disk: loadUnlocked reads both
 * summaries and the record of started slots, beginSlot clears the run state and marks a slot
 * started but unsaved, record writes a fresh summary after a save, and continueSlot hands off to
 * SaveData.load. Each of these calls refreshes the in-memory arrays, so the slot list can read
 * them without touching storage.
 */
package app.log;

import app.game.GameMain;
import app.game.panel.SlotPanel;
import app.game.save.SaveData;
import app.game.save.Storage;
import com.engine.quest.QuestState;
import com.game.card.Card;
import com.game.card.Deck;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

/**
 * The two save slots as CountdownScreen lists them. A slot's summary (record "DCA_Slot" + n) is a
 * saved flag, then eight ints: hero level, gold, seconds played, and the card data id of the
 * equipped card in each of the five equipment slots (-1 for none). slotData holds the ints as
 * big-endian bytes.
 */
public final class EventLog {
    static final String UNLOCK_RECORD = "DCA_SlotUnlock";
    public static boolean[] slotSaved = new boolean[2];
    public static byte[][] slotData = new byte[2][];

    /**
     * Reads both summaries into slotSaved and slotData, and returns the stored flags of the slots
     * a run was started in.
     */
    public static boolean[] loadUnlocked() {
        Storage storage = Storage.getInstance();
        boolean[] unlocked = new boolean[2];
        // With no unlock record, both slots count as never started.
        if (Storage.exists(UNLOCK_RECORD)) {
            storage.openRead(UNLOCK_RECORD);
            unlocked[0] = storage.readBoolean();
            unlocked[1] = storage.readBoolean();
            storage.closeRead();
        }
        for (int slot = 0; slot < 2; slot++) {
            slotSaved[slot] = false;
            if (Storage.exists("DCA_Slot" + slot)) {
                int[] summary = new int[8];
                storage.openRead("DCA_Slot" + slot);
                slotSaved[slot] = storage.readBoolean();
                // An unsaved slot reads no ints, leaving its summary all zeros.
                for (int i = 0; slotSaved[slot] && i < summary.length; i++) {
                    summary[i] = storage.readInt();
                }
                storage.closeRead();
                // A slot without a record keeps whatever slotData held before, null at first.
                slotData[slot] = toBytes(summary);
            }
        }
        return unlocked;
    }

    /**
     * A fresh run in the slot: its old save no longer counts, no saved hero, skills or positions,
     * no fired quest events, play time 0, and the slot marked as started.
     */
    public static void beginSlot(int slot) {
        SlotPanel.currentSlot = slot;
        SaveData.playerData = null;
        SaveData.quickSkills = null;
        SaveData.slotPositions = null;
        // A fresh array of the same length, with every flag false.
        QuestState.flags = new boolean[QuestState.flags.length];
        GameMain.playSeconds = 0;
        Storage storage = Storage.getInstance();
        storage.openWrite("DCA_Slot" + slot);
        // Writing only false marks the slot unsaved while keeping its record present.
        storage.write(false);
        storage.closeWrite();
        // Rereading refreshes slotSaved and slotData and returns the current started flags, so the
        // other slot's flag is written back unchanged.
        boolean[] unlocked = loadUnlocked();
        unlocked[slot] = true;
        storage.openWrite(UNLOCK_RECORD);
        storage.write(unlocked[0]);
        storage.write(unlocked[1]);
        storage.closeWrite();
    }

    /**
     * Continues the run saved in the slot.
     */
    public static void continueSlot(int slot) {
        SlotPanel.currentSlot = slot;
        // Unlike beginSlot, this leaves the summary records alone.
        SaveData.load(slot);
    }

    /**
     * Writes the slot's summary from the current hero and equipment.
     */
    public static void record(int slot) {
        // Stats 19 and 14 give level and gold; the five equipment entries start at -1.
        int[] summary = {GameMain.player.stats[19], GameMain.player.stats[14], GameMain.playSeconds, -1, -1, -1, -1, -1};
        Enumeration cards = Deck.cards.elements();
        while (cards.hasMoreElements()) {
            Card card = (Card) cards.nextElement();
            // Only equipped cards in slots 0 to 4 count; slot 2 fills entry 5, and if two cards
            // claim one slot, the one enumerated last wins.
            if (card.flags[7] == 1 && card.getSlot() < 5) {
                summary[3 + card.getSlot()] = card.getDataId();
            }
        }
        Storage storage = Storage.getInstance();
        storage.openWrite("DCA_Slot" + slot);
        storage.write(true);
        for (int i = 0; i < summary.length; i++) {
            storage.write(summary[i]);
        }
        storage.closeWrite();
        // Memory is updated too, so the slot list shows the save without rereading storage.
        slotSaved[slot] = true;
        slotData[slot] = toBytes(summary);
    }

    /**
     * Eight ints give 32 big-endian bytes.
     */
    static byte[] toBytes(int[] values) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        return bytes.toByteArray();
    }
}
