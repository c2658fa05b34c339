package com.engine.font;

import android.graphics.Typeface;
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
    static final int SIZE = 16;

    public BitmapFont(String file) {
        super(load(file), SIZE);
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
        int saved = getColor();
        if (color2 != color) {
            setColor(color2);
            if (style == 0) {
                drawString(g, s, x - 1, y, anchor);
                drawString(g, s, x + 1, y, anchor);
                drawString(g, s, x, y - 1, anchor);
            }
            drawString(g, s, x + 1, y + 1, anchor);
        }
        setColor(color);
        drawString(g, s, x, y, anchor);
        setColor(saved);
    }
}
