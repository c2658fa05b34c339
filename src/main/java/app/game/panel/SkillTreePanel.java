/*
 * Tracks the most recently opened tree instance and one global unlock flag.
 */
package app.game.panel;

/**
 * The skill tree: the skill selected in it, and whether all of it is unlocked.
 */
public final class SkillTreePanel {
    public static SkillTreePanel current = new SkillTreePanel();
    /**
     * Static, so setUnlocked changes it for every instance, whichever one is current.
     */
    public static boolean unlocked;
    int selection;

    public int getSelection() {
        return selection;
    }

    /** Opens the tree at the given skill. */
    public void open(int selection, Object source, boolean show) {
        this.selection = selection;
        // The last tree opened becomes current.
        current = this;
    }

    public static void setUnlocked(boolean value) {
        unlocked = value;
    }
}
