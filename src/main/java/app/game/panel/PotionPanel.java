package app.game.panel;

import com.ui.overlay.TextLabel;

/**
 * The potion and skill-point page's widgets that GameMain refreshes; set while the page is shown.
 */
public final class PotionPanel {
    public static TextLabel pointsField;
}
