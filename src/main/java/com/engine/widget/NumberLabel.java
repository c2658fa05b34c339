/*
 * Shows a text centred in a layout rectangle in white using Gfx.drawString; setText replaces the
 * text and reset empties it so nothing shows.
 */
package com.engine.widget;

import app.game.Gfx;
import com.ui.overlay.Bounds;
import com.ui.overlay.Entity;
import com.ui.overlay.Layout;
import platform.graphics.Graphics;

/**
 * A number shown in the middle of layout item (group, item), such as the hero's level.
 */
public class NumberLabel extends Entity {
    String text = "";

    public NumberLabel(int group, int item) {
        this.bounds = new Bounds(Layout.get(group, item));
    }

    public void setText(String text) {
        this.text = text;
    }

    public void reset() {
        text = "";
    }

    @Override
    public void draw(Graphics g) {
        if (visible) {
            // Both axes use the rectangle's midpoint with centre anchors, so the text stays
            // centred whatever its length.
            Gfx.drawString(g, text, bounds.getX() + bounds.getWidth() / 2, bounds.getY() + bounds.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF, 0);
        }
    }
}
