/*
 * Animates 40 particles over the screen for the current weather variant. Both update and draw do
 * nothing unless the variant is above 0 and GameMain.state is 4. setVariant scatters the particles
 * only when the variant really changes.
 */
package com.engine.overlay;

import app.game.GameMain;
import app.game.Gfx;
import platform.display.GameCanvas;
import platform.graphics.Graphics;

/**
 * Weather drawn over the level while it is played: variant 0 none, 1 rain, 2 snow, 3 embers. The
 * loading screen picks the variant of each level.
 */
public final class EffectPool {
    /**
     * Both speed arrays are indexed by variant, so entry 0 is never used.
     */
    private static final int[] SPEED_X = {0, -2, 1, 0};
    private static final int[] SPEED_Y = {0, 14, 2, -2};
    private static final int[] COLORS = {0, 0, 0xC0FFFFFF, 0xC0FF8020};
    private final int[] xs = new int[40];
    private final int[] ys = new int[40];
    private byte variant;

    public void setVariant(byte variant) {
        // Setting the same variant again leaves the particles where they are.
        if (variant != this.variant) {
            this.variant = variant;
            for (int i = 0; i < xs.length; i++) {
                xs[i] = Gfx.random(0, GameCanvas.WIDTH);
                ys[i] = Gfx.random(0, GameCanvas.HEIGHT);
            }
        }
    }

    public void update() {
        if (variant <= 0 || GameMain.state != 4) {
            return;
        }
        for (int i = 0; i < xs.length; i++) {
            xs[i] += SPEED_X[variant];
            // Odd particles move one pixel further each frame, so the field does not fall in
            // lockstep.
            ys[i] += SPEED_Y[variant] + (i & 1);
            // Only the left, top and bottom edges send a particle back; going off the right edge
            // does not.
            if (xs[i] < 0 || ys[i] < 0 || ys[i] > GameCanvas.HEIGHT) {
                xs[i] = Gfx.random(0, 660);
                // Falling particles come back at the top, and rising ones (embers) come back at
                // the bottom.
                ys[i] = SPEED_Y[variant] > 0 ? 0 : GameCanvas.HEIGHT;
            }
        }
    }

    public void draw(Graphics g) {
        if (variant <= 0 || GameMain.state != 4) {
            return;
        }
        // This colour is used only for rain lines; the other variants take their translucent
        // colour from COLORS.
        g.setColor(0xA0B0FF);
        for (int i = 0; i < xs.length; i++) {
            if (variant == 1) {
                g.drawLine(xs[i], ys[i], xs[i] - 2, ys[i] + 10);
            } else {
                g.fillTranslucentRect(xs[i], ys[i], 3, 3, COLORS[variant]);
            }
        }
    }
}
