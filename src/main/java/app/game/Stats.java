package app.game;

import app.game.save.Storage;

/**
 * Play statistics kept in the record "DCA_Stats": best combo, most gold and seconds played.
 */
public final class Stats {
    public static final int comboStat = 0;
    public static final int goldStat = 1;
    public static final int timeStat = 2;
    static final String RECORD = "DCA_Stats";
    static int[] values;

    /** Keeps the value when it beats the stored one. */
    public static void submit(int stat, int value) {
        refresh();
        if (value > values[stat]) {
            values[stat] = value;
        }
    }

    public static void increment(int stat) {
        refresh();
        values[stat]++;
    }

    /** Reads the stored values once. */
    public static void refresh() {
        if (values == null) {
            values = new int[3];
            if (Storage.exists(RECORD)) {
                Storage storage = Storage.getInstance();
                storage.openRead(RECORD);
                for (int i = 0; i < values.length; i++) {
                    values[i] = storage.readInt();
                }
                storage.closeRead();
            }
        }
    }

    /** Writes the values back. */
    public static void close() {
        if (values != null) {
            Storage storage = Storage.getInstance();
            storage.openWrite(RECORD);
            for (int i = 0; i < values.length; i++) {
                storage.write(values[i]);
            }
            storage.closeWrite();
        }
    }
}
