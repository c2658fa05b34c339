/*
 * Mostly stateless helpers, apart from three shared pieces: the image cache keyed by name, one
 * Random, and the default font used by the short drawString. loadImage feeds the cache and
 * drawDigit. Both drawString overloads outline by drawing four offset copies under the main text.
 * split serves the popups and multi-line text. readInts and writeInts are a matching pair: a
 * length, then that many ints.
 */
package app.game;

import android.graphics.BitmapFactory;

import com.ui.font.Font;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * Static drawing and utility helpers: images by name, outlined text, translucent fills, random
 * numbers, string splitting and int-array streams.
 */
public final class Gfx {
    private static final Hashtable images = new Hashtable();
    private static final Random rng = new Random();
    private static final Font plainFont = new Font(Graphics.DEFAULT_SIZE);
    public static Bitmap digitFont;
    public static int digitWidth;

    private Gfx() {
    }

    /** Loads /images/NAME.png from the classpath once (again once recycled); null when no such image exists. */
    public static Bitmap loadImage(String name) {
        Bitmap image = (Bitmap) images.get(name);
        // A cached bitmap whose native image was recycled is loaded again, and the new one
        // replaces the cache entry.
        if (image == null || image.image.isRecycled()) {
            // try-with-resources closes the stream on every path, including the early null return.
            try (InputStream in = Gfx.class.getResourceAsStream("/images/" + name + ".png")) {
                if (in == null) {
                    // A missing image is not cached, so each call for that name looks it up again.
                    System.out.println("Gfx.loadImage: no image " + name);
                    return null;
                }
                image = new Bitmap(BitmapFactory.decodeStream(in));
                images.put(name, image);
            } catch (IOException e) {
                // A read failure also returns null and leaves any recycled entry cached, so the
                // next call tries again.
                return null;
            }
        }
        return image;
    }

    public static void clearImageCache() {
        images.clear();
    }

    /** A random int from min to max, both included. */
    public static int random(int min, int max) {
        // Equal or reversed bounds give min; random(3, 5) draws nextInt(3) and returns 3, 4 or 5.
        return max <= min ? min : min + rng.nextInt(max - min + 1);
    }

    public static String[] split(String text, String separator) {
        Vector parts = new Vector();
        int start = 0;
        int at;
        // The separator is matched literally, not as a regular expression. Adjacent separators
        // give empty parts, so "a||b" gives "a", "", "b", and a text without one gives a single
        // part.
        while ((at = text.indexOf(separator, start)) >= 0) {
            parts.addElement(text.substring(start, at));
            start = at + separator.length();
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Draws text in the default font, in color over a one-pixel outline in outlineColor. */
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int color, int outlineColor) {
        // A null text draws nothing.
        if (text != null) {
            drawString(g, plainFont, 0, text, x, y, anchor, color, outlineColor);
        }
    }

    /**
     * Draws text in color with a font over a one-pixel outline; lines split at '\n' are spaced by
     * the font height plus lineGap.
     */
    public static void drawString(Graphics g, Font font, int lineGap, String text, int x, int y, int anchor, int color,
            int outlineColor) {
        // The font's own colour is saved and restored, so other users of the font keep it.
        int saved = font.getColor();
        String[] lines = split(text, "\n");
        for (int i = 0; i < lines.length; i++) {
            // Line i sits i times the font height plus lineGap below y; with height 16 and gap 2,
            // the third line is 36 pixels down.
            int ly = y + i * (font.getHeight() + lineGap);
            // Equal colours skip the outline copies, so passing the text colour twice draws plain
            // text.
            if (outlineColor != color) {
                font.setColor(outlineColor);
                font.drawString(g, lines[i], x - 1, ly, anchor);
                font.drawString(g, lines[i], x + 1, ly, anchor);
                font.drawString(g, lines[i], x, ly - 1, anchor);
                font.drawString(g, lines[i], x, ly + 1, anchor);
            }
            font.setColor(color);
            font.drawString(g, lines[i], x, ly, anchor);
        }
        font.setColor(saved);
    }

    /** Loads a lettering image by name. */
    public static engine.core.render.Font loadFont(String name) {
        return new engine.core.render.Font(loadImage(name));
    }

    /** Fills a rectangle with a translucent ARGB colour. */
    public static void fillRect(Graphics g, int x, int y, int w, int h, int argb) {
        g.fillTranslucentRect(x, y, w, h, argb);
    }

    /** Draws one digit from a strip of the ten digits 0-9; a null strip means the "number" image. */
    public static void drawDigit(Graphics g, Bitmap strip, char digit, int x, int y, int anchor) {
        if (strip == null) {
            // A null strip loads the image through the cache and also stores it in digitFont.
            strip = digitFont = loadImage("number");
        }
        // Each digit is a tenth of the strip's width: a 100-pixel strip gives 10-pixel digits,
        // with '7' cut from x 70.
        digitWidth = strip.getWidth() / 10;
        g.drawRegion(strip, (digit - '0') * digitWidth, 0, digitWidth, strip.getHeight(), 0, x, y, anchor);
    }

    /** Shows what has been drawn so far. */
    public static void refresh() {
        if (GameMain.instance != null) {
            GameMain.instance.postInvalidate();
        }
    }

    /** Rectangles are {left, top, right, bottom}. */
    public static boolean intersects(short[] a, short[] b) {
        // Right and bottom are exclusive, so rectangles that only share an edge do not intersect.
        return a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3];
    }

    public static int[] readInts(DataInputStream in) throws IOException {
        // The leading int is the count, written the same way by writeInts, so the two round-trip.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    public static void writeInts(int[] values, DataOutputStream out) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }
}
