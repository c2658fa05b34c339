package com.ui.font.render;

import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * The font set that text drawing uses; pages may swap in their own set.
 */
public final class TextRenderer {
    public static Font[] fonts = {new Font(Graphics.DEFAULT_SIZE)};
}
