package app.game.panel;

/**
 * The skill tree: the skill selected in it, whether it is open, and whether all of it is unlocked.
 */
public final class SkillTreePanel {
    public static SkillTreePanel current = new SkillTreePanel();
    public static boolean unlocked;
    public int selection;
    public Object source;
    public boolean open;

    public int getSelection() {
        return selection;
    }

    /** Opens the tree at the given skill; source is the widget it was opened from, if any. */
    public void open(int selection, Object source, boolean show) {
        this.selection = selection;
        this.source = source;
        this.open = show;
        current = this;
    }

    public static void setUnlocked(boolean value) {
        unlocked = value;
    }
}
