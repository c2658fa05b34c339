/*
 * Hit-tests screen points against every target actor to set the static hovered and selected
 * indices, and frames the selected one when drawn; because the indices are static, only one target
 * is selected at a time.
 */
package app.game.actor;

import app.game.GameMain;
import app.game.view.Camera;
import platform.graphics.Graphics;

/**
 * A place to choose in placement mode (type 73): like a portal it leads to level A at (B, C). A
 * first touch selects it, a second on the same one confirms (see EventActor).
 */
public class TargetActor extends Renderable {
    /** Level actor index of the selected and of the touched target, -1 for none. */
    public static int selected = -1;
    public static int hovered = -1;

    public static void hover(int x, int y) {
        hovered = find(x, y);
    }

    public static void place(int x, int y) {
        selected = find(x, y);
    }

    /** Level actor index of the target under a screen point, -1 for none. */
    private static int find(int x, int y) {
        // Walks the level's actors from firstActorIndex along actorNextIndex until a negative
        // index, so the first target hit in list order wins.
        for (int i = GameMain.firstActorIndex; i >= 0; i = GameMain.actorNextIndex[i]) {
            Renderable actor = GameMain.actorPool[i];
            // Positions carry 8 fractional bits; the hit box spans 31 px each way around a point
            // 20 px above the actor's anchor.
            if (actor instanceof TargetActor && Math.abs((actor.x >> 8) - Camera.scrollX - x) < 32
                    && Math.abs((actor.y >> 8) - Camera.scrollY - 20 - y) < 32) {
                return actor.index;
            }
        }
        return -1;
    }

    @Override
    public void drawOverlay(Graphics g) {
        // The index check keeps an actor with index -1 from matching an empty selection; the 60 px
        // frame shares the hit box's centre.
        if (index == selected && index >= 0) {
            g.setColor(0xFFE040);
            g.drawRect((x >> 8) - Camera.scrollX - 30, (y >> 8) - Camera.scrollY - 50, 60, 60, 3);
        }
    }
}
