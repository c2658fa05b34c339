/*
 * Drives the game under Robolectric in 640x360 design coordinates. It starts the activity, sends
 * touch and key events to `GameMain.instance`, and idles the main looper while sleeping in real
 * time so the game thread can advance. `step` is the single entry for tap, drag, key, wait and
 * screenshot commands, and `tap` and `press` build their commands for it. `toSlots` and `newGame`
 * are the shared navigation, and `stop` must end every session because the game thread and its
 * flags are static.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the driver and the tests: taps, drags and keys dispatched to the game view
 * as Android events, real-time waits with the main looper idled, and frames read from the view.
 */
public final class Host {
    public final ActivityController<Diablo3_Small_ad> controller;
    public final View view;

    /** Starts the activity as Android does and lays the game view out at 640x360. */
    public static Host start() {
        // `setup` runs the activity through create, start and resume, which is what creates
        // `GameMain.instance`.
        return new Host(Robolectric.buildActivity(Diablo3_Small_ad.class).setup());
    }

    public Host(ActivityController<Diablo3_Small_ad> controller) {
        // Routes Android log output to standard output so game logs show in the test run.
        ShadowLog.stream = System.out;
        this.controller = controller;
        this.view = GameMain.instance;
        // Robolectric gives the view no real size, so it is measured and laid out at exactly
        // 640x360; the scaling in `touch` and `frame` is then 1.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 360);
    }

    /**
     * `w[0]` names the command and the remaining words are integer arguments; an unknown command
     * throws rather than being skipped.
     */
    public void step(String[] w) throws Exception {
        switch (w[0]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, i(w[1]), i(w[2]));
                waitMs(150);
                touch(MotionEvent.ACTION_UP, i(w[1]), i(w[2]));
                waitMs(150);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, i(w[1]), i(w[2]));
                for (int k = 1; k <= 5; k++) {
                    waitMs(70);
                    // Five evenly spaced moves reach the end point: from (100, 200) to (200, 200)
                    // they land on x 120, 140, 160, 180 and 200, with integer division after the
                    // multiply.
                    touch(MotionEvent.ACTION_MOVE, i(w[1]) + (i(w[3]) - i(w[1])) * k / 5, i(w[2]) + (i(w[4]) - i(w[2])) * k / 5);
                }
                touch(MotionEvent.ACTION_UP, i(w[3]), i(w[4]));
                waitMs(150);
                break;
            case "key":
                key(KeyEvent.ACTION_DOWN, i(w[1]));
                waitMs(150);
                key(KeyEvent.ACTION_UP, i(w[1]));
                waitMs(150);
                break;
            case "wait":
                waitMs(i(w[1]));
                break;
            case "shot":
                // Writes `target/<name>.png`, creating the directory first so the first shot does
                // not fail.
                File file = new File("target/" + w[1] + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    frame().compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    public void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Scales design coordinates to the view's actual size, so the same numbers still hit their
        // targets if the layout size changes.
        MotionEvent e = MotionEvent.obtain(now, now, action, x * view.getWidth() / 640f, y * view.getHeight() / 360f, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    public void key(int action, int code) {
        view.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** Lets the game thread run for ms milliseconds of real time, idling the main looper. */
    public void waitMs(long ms) throws InterruptedException {
        // The do-while idles at least once even for 0 ms, and the final idle runs work posted
        // during the last sleep.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time until the condition holds; false after ms milliseconds. */
    public boolean until(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The condition is checked before any wait, so a condition that already holds returns at
        // once; a timeout is noticed only after a failed check, so the wait can overrun `ms` by
        // one 30 ms step.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            waitMs(30);
        }
        return true;
    }

    /** The path every run takes: music prompt (confirm), main menu, its bar, 开始游戏: the save slots. */
    public void toSlots() throws Exception {
        assertTrue(until(() -> GameMain.state == 22, 8000));
        press(66);
        assertTrue(until(() -> GameMain.state == 2, 5000));
        waitMs(800);
        tap(320, 320);
        waitMs(2800);
        // The 开始游戏 tap is sent up to three times, because a tap that lands before the menu takes
        // input is lost; only the `assertEquals` after the loop fails the run.
        for (int k = 0; k < 3 && GameMain.state != 16; k++) {
            tap(115, 150);
            until(() -> GameMain.state == 16, 1500);
        }
        assertEquals(16, GameMain.state);
        waitMs(1500);
    }

    /** From the save slots: 新游戏 on the first slot, then the hero select's confirm; loading starts. */
    public void newGame() throws Exception {
        // The first slot's new-game spot; state 15 must be reached before the confirm key (23) is
        // sent.
        tap(175, 255);
        assertTrue(until(() -> GameMain.state == 15, 5000));
        waitMs(300);
        press(23);
    }

    public void tap(int x, int y) throws Exception {
        step(new String[] {"tap", "" + x, "" + y});
    }

    public void press(int code) throws Exception {
        step(new String[] {"key", "" + code});
    }

    /** The view drawn at 640x360. */
    public Bitmap frame() {
        Bitmap bmp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // The scale maps the view's own size onto the 640x360 bitmap, so pixel coordinates in
        // tests stay in design space.
        canvas.scale(640f / view.getWidth(), 360f / view.getHeight());
        view.draw(canvas);
        return bmp;
    }

    /** Ends the game thread, as the system does when it drops the process; the next start begins afresh. */
    public void stop() throws InterruptedException {
        // Clears `running` and waits up to 2 s for the thread, then restores `running` so the next
        // `start` launches a fresh thread with it set.
        Thread thread = GameMain.gameThread;
        GameMain.running = false;
        if (thread != null) {
            thread.join(2000);
        }
        GameMain.gameThread = null;
        GameMain.running = true;
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}
