/*
 * Lazily creates one shared instance that hands effect ids to GameMain.sound, and plays nothing
 * while GameMain.sound is null.
 */
package game.media;

import app.game.GameMain;

/**
 * Plays the press, drag and release effects of the widgets; an effect id is a sound id.
 */
public final class Palette {
    private static Palette instance;

    public static Palette getInstance() {
        if (instance == null) {
            instance = new Palette();
        }
        return instance;
    }

    public void play(int effectId) {
        if (GameMain.sound != null) {
            GameMain.sound.play(effectId);
        }
    }
}
