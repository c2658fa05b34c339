/*
 * Turns touches on a direction pad into direction codes and draws the pad with its lit arrows.
 * handleTouch keeps the last code and whether a touch is active, and draw reads that same code to
 * light one arrow, or two for a diagonal.
 */
package com.engine.widget;

import com.ui.overlay.Bounds;
import com.ui.overlay.Entity;
import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * The on-screen direction pad. A touch held on it gives 3 up, 4 down, 5 left, 6 right, 8 up-left,
 * 9 up-right, 10 down-left, 11 down-right, 2 in the centre; letting go gives 2. Images: the pad,
 * then the lit up, down, left and right arrows.
 */
public class PadGroup extends Entity {
    final Bitmap[] images;
    boolean active;
    int code = -1;

    public PadGroup(Bounds bounds, Bitmap[] images) {
        this.bounds = bounds;
        this.images = images;
    }

    /** Returns the code when it changes (or on a press), else -1. */
    public int handleTouch(int x, int y, int action) {
        // Actions 1 and 4 end the touch; the release code 2 is returned only when a touch was
        // active, so a stray release returns -1.
        if (action == 1 || action == 4) {
            boolean wasActive = active;
            active = false;
            code = -1;
            return wasActive ? 2 : -1;
        }
        // Action 5 is ignored; a touch outside the pad counts only while a touch that began on it
        // goes on, so sliding off the edge keeps steering.
        if (action == 5 || !bounds.contains(x, y) && !(active && action != 0)) {
            return -1;
        }
        active = true;
        int dx = x - bounds.getX() - bounds.getWidth() / 2;
        int dy = y - bounds.getY() - bounds.getHeight() / 2;
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        int next;
        // Inside a dead zone of a sixth of the shorter side the code is 2; a side wins when its
        // offset is more than twice the other, else the diagonal. On a 120x120 pad, dx 50 and dy
        // 10 give 6, while dx 30 and dy -20 give 9.
        if (Math.max(ax, ay) < Math.min(bounds.getWidth(), bounds.getHeight()) / 6) {
            next = 2;
        } else if (ax > 2 * ay) {
            next = dx < 0 ? 5 : 6;
        } else if (ay > 2 * ax) {
            next = dy < 0 ? 3 : 4;
        } else {
            next = dy < 0 ? (dx < 0 ? 8 : 9) : (dx < 0 ? 10 : 11);
        }
        // A move that keeps the same code reports nothing, while a press (action 0) always
        // reports.
        if (next == code && action != 0) {
            return -1;
        }
        code = next;
        return next;
    }

    @Override
    public void draw(Graphics g) {
        if (!visible) {
            return;
        }
        int cx = bounds.getX() + bounds.getWidth() / 2;
        int cy = bounds.getY() + bounds.getHeight() / 2;
        g.drawImage(images[0], cx, cy, Graphics.HCENTER | Graphics.VCENTER);
        int up = code == 3 || code == 8 || code == 9 ? 1 : 0;
        int down = code == 4 || code == 10 || code == 11 ? 1 : 0;
        int left = code == 5 || code == 8 || code == 10 ? 1 : 0;
        int right = code == 6 || code == 9 || code == 11 ? 1 : 0;
        int[] lit = {up, down, left, right};
        int[][] at = {{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        for (int i = 0; i < 4; i++) {
            if (lit[i] == 1) {
                // Each lit arrow sits a third of the pad's width or height from the centre, in its
                // own direction.
                g.drawImage(images[i + 1], cx + at[i][0] * bounds.getWidth() / 3, cy + at[i][1] * bounds.getHeight() / 3, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
