/*
 * Declares three stat ids and static submit, increment, refresh and close hooks whose bodies are
 * empty, so every call returns without effect.
 */
package app.game;

/**
 * Type of GameMain.stats, which nothing assigns; GameMain calls these only when it is set.
 */
public final class Stats {
    public static final int comboStat = 0;
    public static final int goldStat = 1;
    public static final int timeStat = 2;

    public static void submit(int stat, int value) {
    }

    public static void increment(int stat) {
    }

    public static void refresh() {
    }

    public static void close() {
    }
}
