package app.game.data;

/**
 * Fixed interface texts.
 */
public final class Messages {
    /** Soft-key labels: 0 the left (confirm) key, 1 the right (back) key. */
    public static final String[] softKeys = {"是", "否"};
}
