/*
 * Tracks the last started sound id in state, so playing the same id again is skipped; release
 * resets state to 0 and pauses GameMain.sound, so the next play of any id starts it.
 */
package app.game;

/**
 * Plays one sound at a time through GameMain.sound, which sets its looping and volume; state is
 * the id last started, 0 for none.
 */
public final class AudioManager {
    public static AudioManager instance = new AudioManager();
    public int state;

    /** Starts the effect unless it is already the one playing. */
    public void play(int id, int loops, int volume) {
        if (state != id && GameMain.sound != null) {
            // state changes only when a sound can play, so a call made without GameMain.sound does
            // not block a later call with the same id.
            state = id;
            GameMain.sound.play(id);
        }
    }

    public void release() {
        state = 0;
        if (GameMain.sound != null) {
            GameMain.sound.pause();
        }
    }
}
