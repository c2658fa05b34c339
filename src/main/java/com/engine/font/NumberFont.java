/*
 * Draws numbers from a strip of ten equal digit cells. stringWidth and getHeight give the size
 * that drawString uses to apply the anchor, and each character moves x by one cell plus spacing.
 */
package com.engine.font;

import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * Digits cut from one image strip holding 0 to 9 in equal cells, set spacing pixels apart.
 * Characters other than digits leave a gap of one cell.
 */
public class NumberFont {
    final Bitmap strip;
    final int spacing;

    public NumberFont(Bitmap strip, int spacing) {
        this.strip = strip;
        this.spacing = spacing;
    }

    public int stringWidth(String s) {
        // Spacing falls only between characters. For a 100-pixel strip (10-pixel cells) with
        // spacing 2, "123" is 3 * 12 - 2 = 34 pixels wide.
        return s.length() == 0 ? 0 : s.length() * (strip.getWidth() / 10 + spacing) - spacing;
    }

    public int getHeight() {
        return strip.getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int cell = strip.getWidth() / 10;
        // HCENTER moves left by half the width and RIGHT by all of it; otherwise x is the left
        // edge. The vertical anchor works the same way.
        x -= (anchor & Graphics.HCENTER) != 0 ? stringWidth(s) / 2 : (anchor & Graphics.RIGHT) != 0 ? stringWidth(s) : 0;
        y -= (anchor & Graphics.VCENTER) != 0 ? getHeight() / 2 : (anchor & Graphics.BOTTOM) != 0 ? getHeight() : 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                g.drawRegion(strip, (c - '0') * cell, 0, cell, strip.getHeight(), 0, x, y, 0);
            }
            // Non-digits still move x, which leaves the gap of one cell.
            x += cell + spacing;
        }
    }
}
