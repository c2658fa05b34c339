package app.game;

import com.ui.font.Font;

/**
 * Font sets of the pages.
 */
public final class Fonts {
    public static Font[] menuFonts;
}
