/*
 * Keeps run-wide quest state in static fields. The static block reads the "mode" lines of
 * /data/missions.txt into counterModes. countKill raises the counter named by each active mission
 * that targets the killed monster, then asks Mission.refresh to settle any mission that is now
 * done.
 */
package com.engine.quest;

import app.game.GameData;

/**
 * Quest counters and flags of the run, the quest events of the loaded level, and the movie and
 * event switches the actors and GameMain share.
 */
public final class QuestState {
    /** Kill counters named by the missions' kill goals; index 49 counts the gift potions. */
    public static short[] counters = new short[50];
    /** Mode 2 counters start from zero on every level entry. */
    public static byte[] counterModes = new byte[50];
    /** Fired quest events of the run, by event id. */
    public static boolean[] flags = new boolean[32];
    public static short[] eventIds;
    public static short[] eventArgs;
    public static byte[] eventStates;
    public static boolean fullMana;
    public static boolean movieMode;
    public static boolean movieWaiting;
    public static boolean movieDone;
    public static boolean eventBusy;

    static {
        String[] lines = GameData.readLines("/data/missions.txt");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("mode ")) {
                // Each mode line gives a counter index and then its mode.
                short[] mode = GameData.numbers(lines[i]);
                counterModes[mode[0]] = (byte) mode[1];
            }
        }
    }

    /**
     * Counts a killed monster (its table id) for every active mission whose kill goal names it,
     * then checks the missions.
     */
    public static void countKill(int monsterId) {
        for (int i = 0; i < Mission.missions.length; i++) {
            Mission mission = Mission.missions[i];
            // Inactive or done missions and missions without a kill goal are skipped, so their
            // counters do not grow.
            if (mission.status == 1 && mission.killGoal.length() > 0) {
                String[] parts = mission.killGoal.split("\\|");
                if (Integer.parseInt(parts[0]) == monsterId) {
                    // The counter grows once for each matching mission, by the index in that
                    // mission's goal.
                    counters[Integer.parseInt(parts[2])]++;
                }
            }
        }
        // Refreshing straight away lets the kill that meets a goal complete the mission in the
        // same call.
        Mission.refresh();
    }
}
