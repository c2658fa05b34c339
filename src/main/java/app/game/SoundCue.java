package app.game;

/**
 * A sound trigger of the pages (GameMain.soundPlayer, GameMain.pendingAction): plays the sound id
 * through GameMain.sound once there is one.
 */
public final class SoundCue {
    long lastSet;

    public void play(int id) {
        if (GameMain.sound != null) {
            GameMain.sound.play(id);
        }
    }

    /** Plays the sound of a page action; a page may set it every frame, so it sounds once a second. */
    public void set(int id) {
        long now = System.currentTimeMillis();
        if (now - lastSet >= 1000) {
            lastSet = now;
            play(id);
        }
    }
}
