/*
 * Ranked enemy behaviour: init gives type 20 rank 2 and the other types rank 1, then arms them
 * with speed 2; start hands a rank-2 enemy to GameMain.setBoss, and think runs the shared fight
 * with a sight of 260 pixels.
 */
package app.game.actor;

import app.game.GameMain;

/**
 * A ranked enemy (types 20, 23, 24, 27): it guards its place and chases the hero who comes into
 * sight. Type 20 is a boss (rank 2), the others rank 1.
 */
public class EnemyActor extends Renderable {
    @Override
    public boolean init(short slot, int index, boolean force) {
        if (!super.init(slot, index, force)) {
            return false;
        }
        rank = type == 20 ? 2 : 1;
        arm(2);
        return true;
    }

    @Override
    public void start() {
        super.start();
        if (rank == 2) {
            GameMain.setBoss(this);
        }
    }

    @Override
    public void think() {
        fight(260);
    }
}
