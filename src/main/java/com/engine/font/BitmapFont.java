/*
 * Wraps the game font: load turns a classpath font file into a Typeface, and the Font base class
 * uses it at Graphics.DEFAULT_SIZE. Drawing goes through Gfx.drawString, which adds the outline.
 */
package com.engine.font;

import android.graphics.Typeface;
import app.game.Gfx;
import com.ui.font.Font;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import platform.graphics.Graphics;

/**
 * The game's font, read from a font file on the classpath (the default typeface if it cannot be
 * read), drawn at a fixed size with a current colour.
 */
public class BitmapFont extends Font {
    public BitmapFont(String file) {
        super(load(file), Graphics.DEFAULT_SIZE);
    }

    static Typeface load(String file) {
        try (InputStream in = BitmapFont.class.getResourceAsStream("/" + file)) {
            // Typeface.createFromFile reads from a file, so the resource is first copied to a
            // temporary file, which is deleted when the JVM exits.
            File copy = File.createTempFile("font", ".ttf");
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Typeface.createFromFile(copy);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
    }

    /** Draws s in color outlined in outlineColor (style 0, the one the game uses). */
    public void drawString(Graphics g, String s, int x, int y, int anchor, int color, int outlineColor, byte style) {
        Gfx.drawString(g, this, 0, s, x, y, anchor, color, outlineColor);
    }
}
