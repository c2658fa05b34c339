/*
 * Keeps a black level and a backdrop colour that start sets and begin advances once per frame;
 * draw then covers the screen with black at that level as alpha, and drawBackdrop fills a given
 * area with the backdrop colour.
 */
package app.game.view;

import platform.display.GameCanvas;
import platform.graphics.Graphics;

/**
 * Whole-screen fades drawn over the map (start(1) fades to black, start(2) fades in from black)
 * and the dimmed backdrop of a script (start(4) dims the map behind the actors, start(3) ends it).
 */
public final class ScreenEffect {
    /** Frames the running fade still lasts, and the black level added per frame. */
    public static int fadeTicks;
    public static int fadeStep;
    /** Set while a script shows text slowly; the script then steps every third frame. */
    public static boolean slowText;
    public static long frameStart;
    private static int black;
    private static int backdrop;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static void reset() {
        black = 0;
        backdrop = 0;
        fadeTicks = 0;
        fadeStep = 0;
        slowText = false;
    }

    public static void start(int kind) {
        switch (kind) {
            case 1:
                // From black 0, eight steps of 32 reach 256, clamped to 255, so the screen is
                // opaque on the eighth frame.
                fadeStep = 32;
                fadeTicks = 8;
                break;
            case 2:
                // Starts fully black and loses 32 a frame; after eight frames 255 - 256 clamps to
                // 0.
                black = 255;
                fadeStep = -32;
                fadeTicks = 8;
                break;
            case 3:
                backdrop = 0;
                slowText = false;
                break;
            case 4:
                // Alpha 0x60 over black; a backdrop of 0 means none for hasBackdrop.
                backdrop = 0x60000000;
                break;
            default:
                break;
        }
    }

    /** Runs once per drawn frame and advances the fade. */
    public static void begin() {
        if (fadeTicks > 0) {
            fadeTicks--;
            black += fadeStep;
            black = black < 0 ? 0 : black > 255 ? 255 : black;
        }
    }

    public static boolean isOpaque() {
        return black >= 255;
    }

    public static boolean hasBackdrop() {
        return backdrop != 0;
    }

    public static void drawBackdrop(Graphics g, int x, int y, int w, int h) {
        g.fillTranslucentRect(x, y, w, h, backdrop);
    }

    public static void draw(Graphics g) {
        if (black > 0) {
            // Shifting the level into the top byte makes it the alpha of pure black.
            g.fillTranslucentRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, black << 24);
        }
    }
}
