/*
 * A shared level-cap item and skill tree; unlock only sets the item's flag, which nothing in this
 * class clears.
 */
package app.game.panel;

/**
 * The mall's goods that a purchase unlocks: the level-cap item and the skill tree.
 */
public final class MallPanel {
    public static MallPanel levelCapItem = new MallPanel();
    public static SkillTreePanel skillTree = new SkillTreePanel();
    public boolean unlocked;

    public void unlock() {
        unlocked = true;
    }
}
