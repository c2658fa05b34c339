package ads;

/**
 * Stand-in for the ad network the game was built with (not rebuilt here): it only records what the
 * game asks for, and shows nothing.
 */
public final class AdService {
    public static int interstitialRequests;
    public static boolean bannerShown;
    public static boolean closed;

    private AdService() {
    }

    public static void showInterstitial() {
        interstitialRequests++;
    }

    public static void setBanner(boolean shown) {
        bannerShown = shown;
    }

    public static void close() {
        closed = true;
        bannerShown = false;
    }
}
