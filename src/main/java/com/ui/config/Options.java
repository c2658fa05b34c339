package com.ui.config;

/**
 * Game options.
 */
public final class Options {
    /** Enhancing takes 2 ticks instead of its full time. */
    public static boolean fastMode;
    /** The VIP pages are open: the enhance page's right key leads to page 0 instead of 3. */
    public static boolean vipMode;
}
