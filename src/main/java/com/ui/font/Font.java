/*
 * Wraps a typeface and size, both for drawing through Graphics and for measuring with an Android
 * Paint; the colour set by setColor is applied on each drawString.
 */
package com.ui.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import platform.graphics.Graphics;

/**
 * Text font of the widget layer: a typeface at a pixel size, with a current colour.
 */
public class Font {
    final Typeface face;
    final int size;
    final Paint paint = new Paint();
    int color;

    public Font(int size) {
        this(null, size);
    }

    public Font(Typeface face, int size) {
        this.face = face;
        this.size = size;
        paint.setTypeface(face == null ? Typeface.DEFAULT : face);
        paint.setTextSize(size);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFont(face, size);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        // The font goes back to the default after drawing, so later text on g does not use this
        // one; the colour is not restored.
        g.setFont(null, Graphics.DEFAULT_SIZE);
    }

    public int stringWidth(String s) {
        // Widths are rounded up to whole pixels.
        return (int) Math.ceil(paint.measureText(s));
    }

    public int getHeight() {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        // Ascent is negative in Android font metrics, so this gives the full line height.
        return m.descent - m.ascent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
