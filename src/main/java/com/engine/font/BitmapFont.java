package com.engine.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import platform.graphics.Graphics;

/**
 * The game's font, read from a font file on the classpath (the default typeface if it cannot be
 * read), drawn at a fixed size with a current colour.
 */
public class BitmapFont {
    static final int SIZE = 16;
    final Typeface face;
    final Paint paint = new Paint();
    int color;

    public BitmapFont(String file) {
        face = load(file);
        paint.setTypeface(face);
        paint.setTextSize(SIZE);
    }

    static Typeface load(String file) {
        try (InputStream in = BitmapFont.class.getResourceAsStream("/" + file)) {
            File copy = File.createTempFile("font", ".ttf");
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Typeface.createFromFile(copy);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /** Draws s in color; style 0 outlines it in color2, any other style shadows it in color2. */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int color, int color2, byte style) {
        g.setFont(face, SIZE);
        if (color2 != color) {
            g.setColor(color2);
            if (style == 0) {
                g.drawString(s, x - 1, y, anchor);
                g.drawString(s, x + 1, y, anchor);
                g.drawString(s, x, y - 1, anchor);
            }
            g.drawString(s, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, x, y, anchor);
        g.setFont(null, Graphics.DEFAULT_SIZE);
    }

    public int stringWidth(String s) {
        return (int) Math.ceil(paint.measureText(s));
    }

    public int getHeight() {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        return m.descent - m.ascent;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
