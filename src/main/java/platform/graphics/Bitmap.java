/*
 * Wraps an Android bitmap and builds transformed copies: create cuts the region and applies the
 * Matrix from matrix in one unfiltered createBitmap call.
 */
package platform.graphics;

import android.graphics.Matrix;

/**
 * An immutable image over an Android bitmap.
 */
public final class Bitmap {
    public final android.graphics.Bitmap image;

    public Bitmap(android.graphics.Bitmap image) {
        this.image = image;
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void recycle() {
        // After recycle the pixels are freed and this Bitmap can no longer be drawn.
        image.recycle();
    }

    /**
     * Copies a region of src with a J2ME sprite transform: 0 none, 1 mirror+rot180, 2 mirror,
     * 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270, 7 mirror+rot90.
     */
    public static Bitmap create(Bitmap src, int x, int y, int w, int h, int transform) {
        return new Bitmap(android.graphics.Bitmap.createBitmap(src.image, x, y, w, h, matrix(transform), false));
    }

    static Matrix matrix(int transform) {
        Matrix m = new Matrix();
        // The mirror is applied first and the rotation after it, so transform 4 flips horizontally
        // and then turns 270 degrees.
        if (transform == 1 || transform == 2 || transform == 4 || transform == 7) {
            m.postScale(-1, 1);
        }
        switch (transform) {
            case 1:
            case 3:
                m.postRotate(180);
                break;
            case 4:
            case 6:
                m.postRotate(270);
                break;
            case 5:
            case 7:
                m.postRotate(90);
                break;
            default:
                break;
        }
        return m;
    }
}
