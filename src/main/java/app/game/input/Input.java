/*
 * Game code polls these bit tests each frame; the difference between pressed and seen tells a new
 * press from a held key.
 */
package app.game.input;

import android.view.KeyEvent;

/**
 * Key state as game bits: 1 up, 2 down, 4 left, 8 right, 16 menu, 4096 left soft key, 8192 right
 * soft key (back), 16384 fire; 20480 is either soft-key confirm or fire. GameMain writes pressed
 * from its key and touch handlers; endFrame marks the frame's keys as seen.
 */
public final class Input {
    public static int pressed;
    private static int seen;

    private Input() {
    }

    /** Whether any of the bits went down since the last frame. */
    public static boolean isPressed(int mask) {
        // Example: fire goes down, so pressed is 16384 and seen 0, and isPressed(20480) is true;
        // after endFrame seen is 16384, and it stays false while the key is held.
        return (pressed & ~seen & mask) != 0;
    }

    /** Whether any of the bits is down. */
    public static boolean held(int mask) {
        return (pressed & mask) != 0;
    }

    public static void reset() {
        pressed = 0;
        seen = 0;
    }

    public static void endFrame() {
        // Must run once at the end of each frame, or a press keeps reporting as new.
        seen = pressed;
    }

    /**
     * The D-pad and the number keys 2, 4, 6, 8 and 5 map alike; any other key gives 0, which
     * matches no mask.
     */
    public static int toGameKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_2:
                return 1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_8:
                return 2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_4:
                return 4;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_6:
                return 8;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_POUND:
                return 16;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            case KeyEvent.KEYCODE_ENTER:
                return 4096;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
            case KeyEvent.KEYCODE_BACK:
                return 8192;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_5:
                return 16384;
            default:
                return 0;
        }
    }
}
