/*
 * Holds one loaded Bitmap; getWidth reports that bitmap's width in pixels.
 */
package engine.core.render;

import platform.graphics.Bitmap;

/**
 * A lettering image loaded by name (Gfx.loadFont), drawn whole, e.g. as a bar's fill.
 */
public class Font {
    public final Bitmap image;

    public Font(Bitmap image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }
}
