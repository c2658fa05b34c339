/*
 * Keeps up to 16 floating texts in parallel arrays, used as a ring. add writes at next, update
 * makes each live text rise and count down, and draw shows those with ticks left, moved by the
 * camera scroll.
 */
package com.engine.fx;

import app.game.Gfx;
import app.game.view.Camera;
import platform.graphics.Graphics;

/** Short texts rising over the map, such as damage numbers, at map positions in pixels. */
public final class Effects {
    private static final int MAX = 16;
    private static final String[] texts = new String[MAX];
    private static final int[] xs = new int[MAX];
    private static final int[] ys = new int[MAX];
    private static final int[] colors = new int[MAX];
    private static final int[] ticks = new int[MAX];
    /**
     * The slot for the next add. It wraps at MAX, so the 17th text overwrites the first.
     */
    private static int next;

    /** The oldest text gives way when all places are taken. */
    public static void add(int x, int y, String text, int color) {
        texts[next] = text;
        xs[next] = x;
        ys[next] = y;
        colors[next] = color;
        // A text lives 12 updates and rises 3 pixels each, 36 pixels in all.
        ticks[next] = 12;
        next = (next + 1) % MAX;
    }

    public static void clear() {
        for (int i = 0; i < MAX; i++) {
            ticks[i] = 0;
            texts[i] = null;
        }
    }

    public static void update() {
        for (int i = 0; i < MAX; i++) {
            if (ticks[i] > 0) {
                ticks[i]--;
                ys[i] -= 3;
            }
        }
    }

    public static void draw(Graphics g) {
        for (int i = 0; i < MAX; i++) {
            if (ticks[i] > 0) {
                // Map pixels become screen pixels here, and the anchor puts the text's bottom
                // centre on the point.
                Gfx.drawString(g, texts[i], xs[i] - Camera.scrollX, ys[i] - Camera.scrollY, Graphics.HCENTER | Graphics.BOTTOM, colors[i], 0);
            }
        }
    }
}
