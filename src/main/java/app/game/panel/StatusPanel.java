/*
 * A shared static label field, null until other code assigns it.
 */
package app.game.panel;

import com.ui.overlay.TextLabel;

/**
 * The gold readout that GameMain refreshes after a purchase; no page of this build sets it.
 */
public final class StatusPanel {
    public static TextLabel goldField;
}
