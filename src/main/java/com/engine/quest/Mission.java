/*
 * Loads every "mission" line of /data/missions.txt into the missions array when the class is first
 * used. isDone checks the collect and kill goals against the bag and QuestState.counters. refresh
 * turns active missions that meet their goals into done missions, paying the reward once.
 */
package com.engine.quest;

import app.game.GameData;
import app.game.GameMain;
import com.engine.item.Bag;
import com.game.card.Card;

/**
 * A quest from /data/missions.txt. status: 0 not started, 1 active, 99 done. Level events start
 * missions (GameData.loadLevel); refresh completes those whose goals are met and pays the reward.
 */
public final class Mission {
    public static Mission[] missions;
    public int kind;
    public int status;
    public int reward;
    public String text;
    /** "itemId|goal": that many of the stackable item in the bag. */
    public String collectGoal;
    /** "monsterId|goal|counterIndex": QuestState.counters[counterIndex] reaches goal. */
    public String killGoal;

    static {
        String[] lines = GameData.readLines("/data/missions.txt");
        // The first pass counts the mission lines so the array has the right size; the second
        // fills it in file order.
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("mission ")) {
                count++;
            }
        }
        missions = new Mission[count];
        count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("mission ")) {
                // kind;reward;text;collectGoal;killGoal
                String[] parts = lines[i].substring(8).split(";", -1);
                Mission mission = new Mission();
                mission.kind = Integer.parseInt(parts[0]);
                mission.reward = Integer.parseInt(parts[1]);
                mission.text = parts[2];
                mission.collectGoal = parts[3];
                mission.killGoal = parts[4];
                missions[count++] = mission;
            }
        }
    }

    boolean isDone() {
        // A mission with neither goal never completes through refresh.
        if (collectGoal.length() == 0 && killGoal.length() == 0) {
            return false;
        }
        if (collectGoal.length() > 0) {
            String[] parts = collectGoal.split("\\|");
            // Collect goals look up the bag key 0x3000000 | itemId << 8. For item 5 that is
            // 0x3000500, stored as the string "50332928".
            Card item = (Card) Bag.items.get(String.valueOf(0x3000000 | Integer.parseInt(parts[0]) << 8));
            if (item == null || item.getCount() < Integer.parseInt(parts[1])) {
                return false;
            }
        }
        if (killGoal.length() > 0) {
            String[] parts = killGoal.split("\\|");
            // parts[2] is the counter index and parts[1] the goal.
            if (QuestState.counters[Integer.parseInt(parts[2])] < Integer.parseInt(parts[1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Marks active missions whose goals are met as done, pays their gold and tells the player;
     * then refreshes GameMain's quest text. The actors call it after a pickup.
     */
    public static void refresh() {
        for (int i = 0; i < missions.length; i++) {
            if (missions[i].status == 1 && missions[i].isDone()) {
                // Status 99 keeps the mission out of later passes, so its reward is paid only
                // once.
                missions[i].status = 99;
                GameMain.addGold(missions[i].reward);
                GameMain.showQuestNotice(missions[i].text + " \u5b8c\u6210!");
            }
        }
        GameMain.updateQuestText();
    }
}
