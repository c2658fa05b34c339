/*
 * Tracks one press of the attack button. handleTouch turns touch actions into press, hold and
 * release codes and keeps a pressed flag, which draw uses to choose the image.
 */
package com.engine.widget;

import com.ui.overlay.Bounds;
import com.ui.overlay.Entity;
import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * The attack button: a press on it gives 0, holding it (repeat or drag inside) gives 1, letting go
 * or sliding off gives 2; other touches give -1. Images: released, pressed.
 */
public class AttackPad extends Entity {
    final Bitmap[] images;
    boolean pressed;

    public AttackPad(Bounds bounds, Bitmap[] images) {
        this.bounds = bounds;
        this.images = images;
    }

    public int handleTouch(int x, int y, int action) {
        boolean inside = bounds.contains(x, y);
        // Only a down action (action 0) inside the bounds starts a press.
        if (action == 0 && inside) {
            pressed = true;
            return 0;
        }
        // Touches that do not follow a press are ignored.
        if (!pressed) {
            return -1;
        }
        if ((action == 2 || action == 3) && inside) {
            return 1;
        }
        // Action 5 neither holds nor ends the press; the button stays pressed.
        if (action == 5) {
            return -1;
        }
        // Any other action, or a move that leaves the bounds, ends the press.
        pressed = false;
        return 2;
    }

    @Override
    public void draw(Graphics g) {
        if (visible) {
            g.drawImage(images[pressed ? 1 : 0], bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
