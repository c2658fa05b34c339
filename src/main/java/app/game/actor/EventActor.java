/*
 * Placement cursor: init clears TargetActor's selected and hovered indices and draws on layer
 * 1000, and each think checks for the confirm key while a target is selected, then enters the
 * level held in that target's record parameters A, B, C and direction.
 */
package app.game.actor;

import app.game.GameMain;
import app.game.input.Input;

/**
 * The cursor of placement mode (type 71): GameMain moves it to each touch; confirming (key 20480)
 * with a target selected enters that target's level.
 */
public class EventActor extends Renderable {
    @Override
    public boolean init(short slot, int index, boolean force) {
        TargetActor.selected = TargetActor.hovered = -1;
        layer = 1000;
        return super.init(slot, index, force);
    }

    @Override
    public void think() {
        if (Input.isPressed(20480) && TargetActor.selected >= 0) {
            // A selected index whose actor is not in the pool maps to a negative slot; nothing
            // happens then and the selection stays.
            short at = GameMain.actorSlotByIndex[TargetActor.selected];
            if (at >= 0) {
                Renderable target = GameMain.actorPool[at];
                // Cleared before entering, so later frames do not enter the level again.
                TargetActor.selected = -1;
                GameMain.enterLevel(target.paramA, target.paramB, target.paramC, target.direction);
            }
        }
    }
}
