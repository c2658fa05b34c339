/*
 * Holds the frame table, which animation sets share, until release drops it.
 */
package com.engine.anim;

/**
 * A table of frames shared by animation sets: each frame is a list of coloured rectangles, five
 * ints per part (x, y, w, h relative to the sprite's point, then ARGB).
 */
public class AnimTable {
    public int[][] frames;

    public AnimTable(int[][] frames) {
        this.frames = frames;
    }

    public void release() {
        frames = null;
    }
}
