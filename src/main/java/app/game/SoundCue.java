/*
 * Rate-limits a sound cue: set plays the id through GameMain.sound only when at least 1000 ms have
 * passed since the last play.
 */
package app.game;

/**
 * The sound of a page action (GameMain.actionSound), played through GameMain.sound; a page may
 * set it every frame, so it sounds once a second.
 */
public final class SoundCue {
    long lastSet;

    public void set(int id) {
        long now = System.currentTimeMillis();
        // lastSet starts at 0, so the first call plays; with no sound player the clock does not
        // move.
        if (now - lastSet >= 1000 && GameMain.sound != null) {
            lastSet = now;
            GameMain.sound.play(id);
        }
    }
}
