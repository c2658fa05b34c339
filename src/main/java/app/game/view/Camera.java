/*
 * Each frame, setFollowing computes the scroll that centres the target point, clamps it to the map
 * limits, optionally eases towards it from the scroll the frame began with, and refreshes viewRect
 * from the result.
 */
package app.game.view;

import app.game.actor.Renderable;
import platform.display.GameCanvas;

/**
 * The map camera: scroll position of the 640x360 view, kept inside the map limits. An actor's
 * focus() sets the target; setFollowing(true) eases the view towards it, false jumps to it.
 */
public final class Camera {
    public static int scrollX;
    public static int scrollY;
    public static int targetX;
    public static int targetY;
    public static boolean fixed;
    /** Map limits in pixels: left, top, right, bottom. */
    public static short[] limits = new short[4];
    /** The visible map rectangle in pixels: left, top, right, bottom. */
    public static short[] viewRect = new short[4];
    private static Renderable target;
    private static long frame = -1;
    private static int baseX;
    private static int baseY;

    public static Renderable getTarget() {
        return target;
    }

    public static void setTarget(Renderable actor) {
        target = actor;
        targetX = actor.x >> 8;
        // Actor coordinates carry 8 fractional bits; the target point sits 30 px above the actor.
        targetY = (actor.y >> 8) - 30;
    }

    /**
     * Repeated calls in one frame start from the scroll the frame began with, so the last call of
     * a frame decides where the view goes.
     */
    public static void setFollowing(boolean follow) {
        if (ScreenEffect.frameStart != frame) {
            frame = ScreenEffect.frameStart;
            baseX = scrollX;
            baseY = scrollY;
        }
        if (!fixed) {
            // Subtracting half the view, 320 by 180, centres the target point.
            int x = clamp(targetX - 320, limits[0], limits[2] - GameCanvas.WIDTH);
            int y = clamp(targetY - 180, limits[1], limits[3] - GameCanvas.HEIGHT);
            if (follow) {
                // Easing moves two thirds of the way: from a base of 0 towards a clamped 300, x
                // becomes 300 - 100 = 200.
                x -= (x - baseX) / 3;
                y -= (y - baseY) / 3;
            } else {
                // A jump also resets the base, so a later easing call in the same frame starts
                // from here.
                baseX = x;
                baseY = y;
            }
            scrollX = x;
            scrollY = y;
        }
        // Refreshed even while fixed, so viewRect always matches the current scroll.
        viewRect[0] = (short) scrollX;
        viewRect[1] = (short) scrollY;
        viewRect[2] = (short) (scrollX + GameCanvas.WIDTH);
        viewRect[3] = (short) (scrollY + GameCanvas.HEIGHT);
    }

    private static int clamp(int value, int low, int high) {
        // If the map is narrower than the view, high falls below low and low wins, pinning the
        // view to the left or top limit.
        return value > high ? (high < low ? low : high) : value < low ? low : value;
    }
}
