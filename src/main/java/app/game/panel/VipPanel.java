/*
 * A shared label holder; setValue stores the text, and pointsLabel stays null until assigned.
 */
package app.game.panel;

/**
 * The VIP points readout that GameMain refreshes after a purchase; no page of this build sets it.
 */
public final class VipPanel {
    public static VipPanel pointsLabel;
    public String value = "";

    public void setValue(String value) {
        this.value = value;
    }
}
