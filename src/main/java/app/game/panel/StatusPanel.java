package app.game.panel;

import com.ui.overlay.TextLabel;

/**
 * The status page's widgets that GameMain refreshes; set while the page is shown.
 */
public final class StatusPanel {
    public static TextLabel goldField;
}
