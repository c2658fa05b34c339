/*
 * Covers the screen with a translucent colour for a set number of frames. show picks the frames
 * and the colour, and draw counts down by one each frame while filling the screen.
 */
package com.engine.overlay;

import platform.display.GameCanvas;
import platform.graphics.Graphics;

/**
 * A flash over the whole map: show(frames, kind) covers the screen for that many frames, kind 0
 * black (a level's first frame), 1 red (the hero is hit), 2 white (level up).
 */
public final class Overlay {
    private static final int[] COLORS = {0xFF000000, 0x60FF0000, 0x80FFFFFF};
    private static int frames;
    private static int color;

    public static void show(short frames, byte kind) {
        Overlay.frames = frames;
        // kind indexes COLORS directly, so it must be 0 to 2.
        color = COLORS[kind];
    }

    public static void draw(Graphics g) {
        // The whole screen again, whatever clip the headline above it left.
        g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        // The clip is reset even when no flash is showing.
        if (frames > 0) {
            frames--;
            g.fillTranslucentRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, color);
        }
    }
}
