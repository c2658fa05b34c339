/*
 * Holds one static array of fonts that other code sets and reads.
 */
package com.ui.font.render;

import com.ui.font.Font;

/**
 * The font set of the text drawing; pages swap their own set in and back around a drawing.
 */
public final class TextRenderer {
    public static Font[] fonts;
}
