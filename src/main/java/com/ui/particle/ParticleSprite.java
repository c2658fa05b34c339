/*
 * Maps a particle's age to one of its images through the index sequence, wrapping: age 7 over a
 * three-entry sequence uses sequence[1].
 */
package com.ui.particle;

import platform.graphics.Bitmap;

/**
 * The look of a particle: its images, shown in the given order as it ages (the order repeats).
 */
public class ParticleSprite {
    final Bitmap[] images;
    final int[] sequence;

    public ParticleSprite(Bitmap[] images, int[] sequence) {
        this.images = images;
        this.sequence = sequence;
    }

    Bitmap imageAt(int age) {
        return images[sequence[age % sequence.length]];
    }
}
