/*
 * Loads each sound on first use by copying its classpath resource to a cache file for a SoundPool,
 * caches the resulting pool id per game id, and plays it with the volume scaled to 0..1; pause and
 * resume block new plays and halt or restart the streams already running.
 */
package app.game.audio;

import android.media.AudioAttributes;
import android.media.SoundPool;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import app.game.GameMain;

/**
 * Plays the game's sounds by id from /sounds/ID.wav on the classpath; ids from 10 up are music,
 * which loops and replaces the music playing before. An id without a file plays nothing.
 * Volumes run from 0 to 10.
 */
public final class SoundPlayer {
    public static int clickSound = 1;
    public static int noticeSound = 2;
    public static int questSound = 3;
    public static int reviveSound = 4;

    public int musicVolume = 5;
    public int effectVolume = 5;
    /**
     * At most four streams sound at once.
     */
    private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4)
            .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()).build();
    private final Hashtable loaded = new Hashtable();
    private int musicStream;
    private boolean paused;

    public void play(int id) {
        if (!GameMain.soundEnabled || paused) {
            return;
        }
        int sound = load(id);
        if (sound == 0) {
            return;
        }
        if (id >= 10) {
            pool.stop(musicStream);
            // Loop -1 repeats forever, and the stream id is kept so the next music can stop it;
            // volume 5 gives 0.5f.
            musicStream = pool.play(sound, musicVolume / 10f, musicVolume / 10f, 1, -1, 1f);
        } else {
            pool.play(sound, effectVolume / 10f, effectVolume / 10f, 0, 0, 1f);
        }
    }

    public void pause() {
        paused = true;
        pool.autoPause();
    }

    public void resume() {
        paused = false;
        pool.autoResume();
    }

    private int load(int id) {
        // A failed or missing load is cached as 0 too, so each id's resource is looked up only
        // once, including a call made while the app instance is still null.
        Integer sound = (Integer) loaded.get(id);
        if (sound == null) {
            sound = 0;
            try (InputStream in = SoundPlayer.class.getResourceAsStream("/sounds/" + id + ".wav")) {
                if (in != null && Diablo3_Small_ad.instance != null) {
                    File file = new File(Diablo3_Small_ad.instance.getCacheDir(), "sound" + id + ".wav");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        in.transferTo(out);
                    }
                    // SoundPool takes a file path, hence the copy; it loads in the background, so
                    // a play right after loading may stay silent.
                    sound = pool.load(file.getPath(), 1);
                }
            } catch (Exception e) {
                sound = 0;
            }
            loaded.put(id, sound);
        }
        return sound;
    }
}
