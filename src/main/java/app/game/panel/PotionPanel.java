/*
 * A shared static label field, null until other code assigns it.
 */
package app.game.panel;

import com.ui.overlay.TextLabel;

/**
 * The skill-point readout that GameMain refreshes after a purchase; no page of this build sets it.
 */
public final class PotionPanel {
    public static TextLabel pointsField;
}
