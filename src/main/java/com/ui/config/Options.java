/*
 * Holds two static switches that start out false.
 */
package com.ui.config;

/**
 * Game options that EnhanceScreen reads; nothing sets them.
 */
public final class Options {
    public static boolean fastMode;
    public static boolean vipMode;
}
