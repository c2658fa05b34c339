/*
 * Pools particles in parallel arrays where age -1 marks a free slot; update ages and moves the
 * live ones, then every interval-th call refills free slots, and draw shows each live one with its
 * sprite's image for that age.
 */
package com.ui.particle;

import app.game.Gfx;
import com.ui.overlay.Bounds;
import platform.graphics.Graphics;

/**
 * Emits rate particles every interval updates at random points of area; each moves by drift and
 * velocity pixels per update and lives for up to life updates, at most capacity at a time.
 */
public class ParticleEmitter {
    public Bounds area;
    public ParticleSprite sprite;
    public int rate;
    public int interval;
    public int velocity;
    public int drift;
    final int life;
    final int[] x;
    final int[] y;
    final int[] age;
    int clock;

    public ParticleEmitter(int capacity, int rate, int interval, int life) {
        this.rate = rate;
        this.interval = interval;
        this.life = life;
        x = new int[capacity];
        y = new int[capacity];
        age = new int[capacity];
        java.util.Arrays.fill(age, -1);
    }

    public void update() {
        for (int i = 0; i < age.length; i++) {
            if (age[i] >= 0) {
                x[i] += drift;
                y[i] += velocity;
                if (++age[i] >= life) {
                    age[i] = -1;
                }
            }
        }
        // With interval 3, calls 1 and 2 return here and call 3 spawns and resets clock to 0.
        if (++clock < interval) {
            return;
        }
        clock = 0;
        // Fills the first free slots in index order, at most rate of them; a full pool spawns
        // nothing.
        for (int i = 0, n = rate; i < age.length && n > 0; i++) {
            if (age[i] < 0) {
                x[i] = area.getX() + Gfx.random(0, area.getWidth());
                y[i] = area.getY() + Gfx.random(0, area.getHeight());
                // Starting at a random age, a particle lives only life minus that age updates.
                age[i] = Gfx.random(0, life - 1);
                n--;
            }
        }
    }

    public void draw(Graphics g) {
        for (int i = 0; i < age.length; i++) {
            if (age[i] >= 0) {
                g.drawImage(sprite.imageAt(age[i]), x[i], y[i], Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
}
