/*
 * Keeps up to 64 sparks as int arrays {x, y, vx, vy, size, life}. update starts a burst when phase
 * is 0: it throws 16 sparks and moves to phase 1, where it adds shakeAmount sparks per frame until
 * timer passes shakeTime. It then moves every spark, speeds up its fall and frees it when its life
 * runs out. render draws each live spark as a square.
 */
package app.deck;

import app.game.Gfx;
import com.ui.overlay.Bounds;
import platform.graphics.Graphics;

/**
 * The spark burst of a page (BaseScreen.camera). Setting phase to 0 throws sparks from the middle
 * of viewport, and shakeAmount more each frame for shakeTime frames; each flies at a speed out of
 * the range set by setRange times speed, drifts by a jitter, is setShake pixels big and lives up
 * to maxDelay frames. Phase 3 (reset) throws none.
 */
public final class SparkBurst {
    public Bounds viewport = new Bounds(0, 0, 0, 0);
    public int shakeAmount;
    public int shakeTime;
    public int speed = 1;
    public int maxDelay = 20;
    public int phase = 3;
    final int[] range = new int[4];
    final int[] size = {1, 1};
    final int[] jitter = new int[2];
    int[][] sparks = new int[64][];
    int timer;

    public void reset() {
        // Phase 3 matches neither branch of update, so nothing new is thrown while live sparks
        // keep moving.
        phase = 3;
        timer = 0;
    }

    public void clearEffects() {
        // Drops every spark at once by replacing the array.
        sparks = new int[64][];
    }

    public void setRange(int minX, int maxX, int minY, int maxY) {
        range[0] = minX;
        range[1] = maxX;
        range[2] = minY;
        range[3] = maxY;
    }

    public void setShake(int min, int max) {
        size[0] = min;
        size[1] = max;
    }

    public void setJitter(int min, int max) {
        jitter[0] = min;
        jitter[1] = max;
    }

    public void update() {
        if (phase == 0) {
            throwSparks(16);
            timer = 0;
            phase = 1;
        } else if (phase == 1 && ++timer <= shakeTime) {
            throwSparks(shakeAmount);
        }
        for (int i = 0; i < sparks.length; i++) {
            int[] s = sparks[i];
            if (s != null) {
                s[0] += s[2] + Gfx.random(jitter[0], jitter[1]) / 2;
                // vy grows by one each frame and y moves by half the old vy, so the fall speeds
                // up.
                s[1] += s[3]++ / 2;
                // Life is decremented before the test, so a spark thrown with life 1 is freed on
                // its first update.
                sparks[i] = --s[5] > 0 ? s : null;
            }
        }
    }

    public void render(Graphics g) {
        for (int i = 0; i < sparks.length; i++) {
            int[] s = sparks[i];
            if (s != null) {
                g.setColor((i & 1) == 0 ? 0xFFE060 : 0xFFFFFF);
                g.fillRect(s[0], s[1], s[4], s[4]);
            }
        }
    }

    void throwSparks(int count) {
        // Only free entries are filled; when all 64 are live, the rest of count is dropped.
        for (int i = 0; i < sparks.length && count > 0; i++) {
            if (sparks[i] == null) {
                // Velocities are a third of the random value times speed, using integer division:
                // a draw of 7 at speed 1 gives 2.
                sparks[i] = new int[]{viewport.getX() + viewport.getWidth() / 2, viewport.getY() + viewport.getHeight() / 2,
                        Gfx.random(range[0], range[1]) * speed / 3, Gfx.random(range[2], range[3]) * speed / 3,
                        Gfx.random(size[0], size[1]), Gfx.random(1, Math.max(1, maxDelay))};
                count--;
            }
        }
    }
}
