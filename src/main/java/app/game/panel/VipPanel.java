package app.game.panel;

/**
 * The VIP page's points readout, which GameMain refreshes after a purchase; set while the page is
 * shown.
 */
public final class VipPanel {
    public static VipPanel pointsLabel;
    public String value = "";

    public void setValue(String value) {
        this.value = value;
    }
}
