/*
 * Shows a string of digits in a layout rectangle using a NumberFont: the constructor takes the
 * rectangle from Layout, setText stores the string, and draw places it at the chosen edge or
 * centre while the entity is visible.
 */
package com.engine.widget;

import com.engine.font.NumberFont;
import com.ui.overlay.Bounds;
import com.ui.overlay.Entity;
import com.ui.overlay.Layout;
import platform.graphics.Graphics;

/**
 * Digits drawn with a NumberFont in layout item (group, item), aligned 0 left, 1 centre, 2 right
 * and centred vertically.
 */
public class NumberField extends Entity {
    final NumberFont digits;
    final int align;
    String text = "";

    public NumberField(int group, int item, NumberFont digits, int align) {
        this.bounds = new Bounds(Layout.get(group, item));
        this.digits = digits;
        this.align = align;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void draw(Graphics g) {
        if (visible) {
            // The x is the rectangle's left edge, centre or right edge, so it matches the anchor
            // picked on the next line; any align other than 1 or 2 draws left-aligned.
            int x = bounds.getX() + (align == 1 ? bounds.getWidth() / 2 : align == 2 ? bounds.getWidth() : 0);
            int anchor = align == 1 ? Graphics.HCENTER : align == 2 ? Graphics.RIGHT : Graphics.LEFT;
            digits.drawString(g, text, x, bounds.getY() + bounds.getHeight() / 2, anchor | Graphics.VCENTER);
        }
    }
}
