package app.game;

import com.ui.font.Font;

/**
 * Font sets of the pages: the menu set is a title size and a body size.
 */
public final class Fonts {
    public static Font[] menuFonts = {new Font(20), new Font(16)};
}
