/*
 * Ids 1 to 8 play once as effects and 10 to 12 loop as music in SoundPlayer.play; the class holds
 * only constants, so no instance is made.
 */
package app.game.res;

/**
 * Sound ids of the menus and buttons, played through GameMain.sound; from 10 up they are music.
 */
public final class Palette {
    public static final int BUTTON = 1;
    public static final int DRAW = 5;
    public static final int TOGGLE = 6;
    public static final int ACTION_CLOSE = 7;
    public static final int MENU = 8;
    public static final int LOADING = 10;
    public static final int CREDITS = 11;
    public static final int MAIN_MENU = 12;

    private Palette() {
    }
}
