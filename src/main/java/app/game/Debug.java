/*
 * Static debugging aids: actorAdded raises the shared activeActors count and logs it when
 * countActors is set; draw shows the count only in GameMain.debugMode; log writes to the Android
 * debug log.
 */
package app.game;

import android.util.Log;
import platform.graphics.Graphics;

/**
 * Debug switches, the active-actor count and a log.
 */
public final class Debug {
    public static boolean countActors = false;
    public static boolean traceKeys = false;
    public static int activeActors;

    public static void log(String text) {
        Log.d("Debug", text);
    }

    public static void actorAdded() {
        activeActors++;
        if (countActors) {
            log(" ++ _active_actors_count " + activeActors);
        }
    }

    /**
     * In GameMain's debug mode, shows the active-actor count at the top left.
     */
    public static void draw(Graphics g) {
        if (GameMain.debugMode) {
            Gfx.drawString(g, "actors " + activeActors, 4, 4, Graphics.LEFT | Graphics.TOP, 0xffffff, 0);
        }
    }
}
