/*
 * Monster behaviour: init gives types 21 and 22 rank 0 and the others rank 1, arms them with speed
 * 3, and think runs the shared fight with a sight of 180 pixels.
 */
package app.game.actor;

/**
 * A monster (types 21, 22, 25, 26; 25 and 26 rank 1): it chases the hero who comes near.
 */
public class MonsterActor extends Renderable {
    @Override
    public boolean init(short slot, int index, boolean force) {
        if (!super.init(slot, index, force)) {
            return false;
        }
        rank = type >= 25 ? 1 : 0;
        arm(3);
        return true;
    }

    @Override
    public void think() {
        fight(180);
    }
}
