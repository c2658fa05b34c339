/*
 * Twelve frames: seven type the word, then five add and remove one dot at a time.
 */
package app.game.data;

/**
 * Frames of the loading text: it is typed out, then its last dots blink.
 */
public final class Animations {
    public static final String[] frames = {"L", "Lo", "Loa", "Load", "Loadi", "Loadin", "Loading",
        "Loading.", "Loading..", "Loading...", "Loading..", "Loading."};
}
