/*
 * Portal behaviour: the first think that finds a live, unlocked hero within 32 pixels on both axes
 * enters level A with the hero at (B, C) facing the portal's direction; used blocks a second entry
 * until init runs again.
 */
package app.game.actor;

import app.game.GameMain;

/**
 * A portal (types 30, 72): the hero stepping on it goes to level A, placed at (B, C) facing the
 * portal's direction.
 */
public class PortalActor extends Renderable {
    private boolean used;

    @Override
    public boolean init(short slot, int index, boolean force) {
        used = false;
        return super.init(slot, index, force);
    }

    @Override
    public void think() {
        PlayerData hero = GameMain.player;
        if (!used && hero.alive() && !hero.locked && Math.abs(hero.x - x) < 32 << 8 && Math.abs(hero.y - y) < 32 << 8) {
            used = true;
            GameMain.enterLevel(paramA, paramB, paramC, direction);
        }
    }
}
