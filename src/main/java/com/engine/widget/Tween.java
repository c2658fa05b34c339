/*
 * Moves one entity through three phases counted by step: start places it at the start point and
 * shows it, then each update call advances one frame until the entity is hidden and step returns
 * to -1.
 */
package com.engine.widget;

import com.ui.overlay.Entity;

/**
 * Slides a widget from a start point to the half-way point in the given frames (slowing down),
 * holds it there three times as long, then slides it on to the end point and hides it.
 */
public class Tween {
    final Entity target;
    final int frames;
    final int x0;
    final int y0;
    final int x1;
    final int y1;
    int step = -1;

    public Tween(Entity target, int frames, int x0, int y0, int x1, int y1) {
        this.target = target;
        this.frames = frames;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    public void start() {
        step = 0;
        target.setPosition(x0, y0);
        target.setVisible(true);
    }

    /** One frame of the slide; does nothing when not started or done. */
    public void update() {
        if (step < 0) {
            return;
        }
        int mx = (x0 + x1) / 2;
        int my = (y0 + y1) / 2;
        int hold = frames * 3;
        step++;
        if (step <= frames) {
            // Positions are worked out in 1/256 steps, with p easing out in the first phase and
            // easing in during the last. With frames 4, p runs 112, 192, 240, 256, then after 12
            // held frames it runs 16, 64, 144, 256.
            int p = 256 - (frames - step) * (frames - step) * 256 / (frames * frames);
            target.setPosition(x0 + (mx - x0) * p / 256, y0 + (my - y0) * p / 256);
        } else if (step <= frames + hold) {
            target.setPosition(mx, my);
        } else if (step <= 2 * frames + hold) {
            int t = step - frames - hold;
            int p = t * t * 256 / (frames * frames);
            target.setPosition(mx + (x1 - mx) * p / 256, my + (y1 - my) * p / 256);
        } else {
            step = -1;
            target.setVisible(false);
        }
    }
}
