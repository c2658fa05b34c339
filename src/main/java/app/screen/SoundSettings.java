package app.screen;

/**
 * Sound settings shared by the menu screens.
 */
public final class SoundSettings
{
    /**
     * True until the first main menu after the sound prompt has shown its music toggle; the main
     * menu clears it.
     */
    public static boolean promptShown = true;
}
