/*
 * A single static counter, starting at 0, shared by other code.
 */
package app.game.screen;

/**
 * Counts the entries into the in-game pages; GameMain shows an ad on every eighth.
 */
public final class AdTracker {
    public static int count;
}
