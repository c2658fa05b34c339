/*
 * Forwards to the ad class's closeAds and keeps no state of its own.
 */
package app.game.ads;

import com.mr.anhei.small.ad.Diablo3_Small_ad;

/**
 * Closes the ads that the main menu showed when it is left.
 */
public final class AdManager {
    public static void clear() {
        Diablo3_Small_ad.closeAds();
    }
}
