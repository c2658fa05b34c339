/*
 * Holds static level state: init clears step on every load and saves to SlotPanel.currentSlot only
 * when GameMain.loadMode is 2.
 */
package com.ui.state;

import app.game.GameMain;
import app.game.panel.SlotPanel;
import app.game.save.SaveData;

/**
 * Per-level state, set up while a level loads.
 */
public final class LevelState {
    /** Progress step within the level; HelpScreen resets it too. */
    public static int step;

    /**
     * A level change through a portal (loadMode 2) saves the run in the current slot, so that
     * "continue" resumes in the level just entered.
     */
    public static void init(int level) {
        step = 0;
        if (GameMain.loadMode == 2) {
            SaveData.save(SlotPanel.currentSlot);
        }
    }
}
