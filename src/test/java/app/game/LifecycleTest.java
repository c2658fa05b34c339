/*
 * Covers what survives pause, resume and relaunch: the config record written on pause, sound being
 * muted while paused, the screen continuing after resume, and the settings being restored on a new
 * start. It also checks `Storage` record rules and the key mapping in `Input`. The helpers read
 * game state by reflection and from stack traces, and `config()` must read the fields in the order
 * `settings()` prints them so the two strings can be compared.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.SoundPool;
import android.view.KeyEvent;

import app.game.audio.SoundPlayer;
import app.game.input.Input;
import app.game.res.Palette;
import app.game.save.Storage;
import app.screen.ExtrasMenuScreen;
import com.mr.anhei.small.ad.Diablo3_Small_ad;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pause and resume, settings and records across a restart; the config, storage and key rules. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Starts the activity and answers the music prompt: 66 yes, 4 no. */
    private static Host toMenu(int answer) throws Exception {
        Host h = Host.start();
        // Waiting for `inputEnabled` as well as state 22 keeps the answer key from being dropped
        // before the prompt takes input.
        assertTrue(h.until(() -> GameMain.state == 22 && GameMain.inputEnabled, 8000));
        h.press(answer);
        assertTrue(h.until(() -> GameMain.currentScreen instanceof ExtrasMenuScreen && GameMain.inputEnabled, 3000));
        return h;
    }

    private static int gameThreads() {
        int n = 0;
        // Each thread counts once if any frame of its stack is in `GameMain.run`; the break stops
        // a thread being counted twice for nested frames.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().equals(GameMain.class.getName()) && e.getMethodName().equals("run")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    private static boolean played(int id) throws Exception {
        // The pool is private in `SoundPlayer`, so it is read by reflection; Robolectric's shadow
        // then reports whether that effect's cached file was played.
        Field f = SoundPlayer.class.getDeclaredField("pool");
        f.setAccessible(true);
        String path = new File(Diablo3_Small_ad.instance.getCacheDir(), "sound" + id + ".wav").getPath();
        return shadowOf((SoundPool) f.get(GameMain.sound)).wasPathPlayed(path);
    }

    /** The config record as stored: music and effect volume, vibration, sound. */
    private static String config() {
        Storage s = Storage.getInstance();
        s.openRead(GameMain.configRecord);
        // The order is two values, then two booleans, matching `settings()` field for field so the
        // strings compare equal.
        String c = s.readValue() + " " + s.readValue() + " " + s.readBoolean() + " " + s.readBoolean();
        s.closeRead();
        return c;
    }

    private static String settings() {
        return GameMain.sound.musicVolume + " " + GameMain.sound.effectVolume + " " + GameMain.vibrationEnabled + " " + GameMain.soundEnabled;
    }

    @Test
    public void pauseSavesConfigPausesSoundAndResumeContinuesTheScreen() throws Exception {
        Host h = toMenu(66);
        try {
            // No config record exists on a fresh start, so the one checked below must have been
            // written by `pause`.
            assertFalse(Storage.exists(GameMain.configRecord));
            h.controller.pause();
            assertEquals(settings(), config());
            assertTrue(h.until(() -> gameThreads() == 0, 2000));
            // A sound played while paused must not reach the pool; after resume the same call must
            // be recorded as played.
            GameMain.sound.play(Palette.TOGGLE);
            assertFalse(played(Palette.TOGGLE));
            h.controller.resume();
            assertTrue(h.until(() -> gameThreads() == 1, 2000));
            assertFalse(GameMain.awaitingContinue);
            assertEquals(2, GameMain.state);
            GameMain.sound.play(Palette.TOGGLE);
            assertTrue(played(Palette.TOGGLE));
            // A second pause and resume must again leave exactly one game thread, not a second one
            // alongside the old one.
            h.controller.pause();
            h.controller.resume();
            h.waitMs(200);
            assertTrue(h.until(() -> gameThreads() == 1, 2000));
            // The bar tap goes out only when that pixel shows the given colour, so the test works
            // whether or not the bar is on screen after resume.
            if (h.frame().getPixel(320, 305) == 0xFF2A6A4A) {
                h.tap(320, 320);
            }
            assertTrue(h.until(() -> h.frame().getPixel(445, 135) == 0xFF2A4A7A, 6000));
        } finally {
            h.stop();
        }
    }

    @Test
    public void configSurvivesQuitAndRelaunch() throws Exception {
        // Answering the prompt with 4 is what the last field of the stored config, checked after
        // relaunch, depends on.
        Host h = toMenu(4);
        try {
            GameMain.sound.musicVolume = 3;
            if (h.frame().getPixel(320, 305) == 0xFF2A6A4A) {
                h.tap(320, 320);
            }
            Host menu = h;
            assertTrue(h.until(() -> menu.frame().getPixel(445, 235) == 0xFF7A2A2A, 8000));
            h.tap(525, 250);
            h.waitMs(100);
            // The positive button of the quit dialog must finish the activity; the lifecycle is
            // then run down by hand, as the system would.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            h.waitMs(100);
            assertTrue(h.controller.get().isFinishing());
            h.controller.pause().stop().destroy();
            assertTrue(h.until(() -> gameThreads() == 0, 2000));
        } catch (Throwable e) {
            h.stop();
            throw e;
        }
        Host again = Host.start();
        try {
            assertEquals(3, GameMain.sound.musicVolume);
            // Music 3 was set before quitting and effect volume keeps 5; vibration may be either,
            // and sound must be false.
            assertTrue(config().matches("3 5 (true|false) false"));
            assertTrue(again.until(() -> GameMain.state == 22, 8000));
        } finally {
            again.stop();
        }
    }

    @Test
    public void configIsRestoredFieldByFieldAndAMissingRecordKeepsTheSettings() throws Exception {
        Host h = Host.start();
        try {
            assertFalse(Storage.exists(GameMain.configRecord));
            GameMain.sound.musicVolume = 2;
            GameMain.sound.effectVolume = 7;
            GameMain.vibrationEnabled = false;
            GameMain.soundEnabled = true;
            // With no record, `loadConfig` must leave all four settings as set just above.
            GameMain.loadConfig();
            assertEquals("2 7 false true", settings());
            GameMain.saveConfig();
            GameMain.sound.musicVolume = 5;
            GameMain.sound.effectVolume = 5;
            GameMain.vibrationEnabled = true;
            GameMain.soundEnabled = false;
            // After `saveConfig`, loading must restore every field, overwriting the changed
            // values.
            GameMain.loadConfig();
            assertEquals("2 7 false true", settings());
        } finally {
            // Vibration is static, so it is put back for the tests that follow in the same
            // process.
            GameMain.vibrationEnabled = true;
            h.stop();
        }
    }

    @Test
    public void storageRecordsAreSeparateWholeAndReadZeroPastTheirEnd() throws Exception {
        Host h = Host.start();
        try {
            Storage s = Storage.getInstance();
            assertFalse(Storage.exists("T1_A"));
            s.openWrite("T1_A");
            s.write(7);
            s.write(true);
            s.write(-1);
            s.closeWrite();
            s.openWrite("T1_B");
            s.write(9);
            s.closeWrite();
            // Opening a record for writing again replaces its contents: `T1_B` then reads 4
            // followed by 0, not 9.
            s.openWrite("T1_B");
            s.write(4);
            s.closeWrite();
            s.openRead("T1_A");
            assertEquals(7, s.readInt());
            assertTrue(s.readBoolean());
            assertEquals(-1, s.readValue());
            // Reading past a record's end gives 0 for an int and false for a boolean, rather than
            // throwing.
            assertEquals(0, s.readInt());
            assertFalse(s.readBoolean());
            s.closeRead();
            s.openRead("T1_B");
            assertEquals(4, s.readInt());
            assertEquals(0, s.readInt());
            s.closeRead();
        } finally {
            h.stop();
        }
    }

    @Test
    public void aKeyCountsOncePerPressAndTheJobKeysMap() {
        assertEquals(4096, Input.toGameKey(KeyEvent.KEYCODE_ENTER));
        assertEquals(8192, Input.toGameKey(KeyEvent.KEYCODE_BACK));
        assertEquals(16384, Input.toGameKey(KeyEvent.KEYCODE_DPAD_CENTER));
        Input.reset();
        GameMain.pressKey(8192);
        // 20480 is the enter and centre game keys together; the check passes with only back
        // pressed, so `isPressed` is true when any bit of the mask is pressed.
        assertTrue(Input.isPressed(20480 | 8192));
        // After `endFrame` the key is no longer newly pressed but is still held, so a press counts
        // in one frame only.
        Input.endFrame();
        assertFalse(Input.isPressed(8192));
        assertTrue(Input.held(8192));
        GameMain.releaseKeys(8192);
        Input.endFrame();
        // Once released and the frame ended, pressing again counts as a new press; `reset` then
        // clears it.
        GameMain.pressKey(8192);
        assertTrue(Input.isPressed(8192));
        Input.reset();
        assertFalse(Input.isPressed(8192));
    }
}
