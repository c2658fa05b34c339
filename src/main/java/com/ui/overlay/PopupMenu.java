/*
 * Builds a vertical stack of labelled MapTile buttons next to an anchor entity and keeps the stack
 * inside a 640 by 360 area. It reports which button a touch hit and draws the buttons only while
 * active. Each call to add replaces the whole stack.
 */
package com.ui.overlay;

import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * A column of menu buttons beside a widget; add takes the labels joined by '|'.
 */
public class PopupMenu {
   public MapTile[] items = new MapTile[0];
   Font font;
   boolean active;

   public PopupMenu(Font font) {
      this.font = font;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   /** Makes the menu of the labels, beside at (left of it near the right edge). */
   public void add(String labels, Entity at) {
      String[] parts = app.game.Gfx.split(labels, "|");
      // Any earlier items are discarded.
      this.items = new MapTile[parts.length];
      for(int i = 0; i < parts.length; ++i) {
         MapTile m = new MapTile(5, 1, '\0');
         m.setLabel(parts[i]);
         if(this.font != null) {
            m.font = this.font;
         }

         // Width and height are read after the label and font are set, so the spacing follows each
         // tile's own size.
         int w = m.bounds.width;
         int h = m.bounds.height;
         // Goes right of the anchor unless that passes x 640, e.g. an anchor at 560 that is 60
         // wide with w 50 reaches 670, so the stack goes to 510. Clamped at 0.
         int x = at.bounds.x + at.bounds.width + w > 640 ? Math.max(0, at.bounds.x - w) : at.bounds.x + at.bounds.width;
         // Moves the stack up so all rows end by 360, e.g. h 40, 3 items and an anchor at 300 give
         // min(300, 240) = 240.
         int y = Math.max(0, Math.min(at.bounds.y, 360 - h * parts.length));
         m.bounds.set(x, y + i * h, w, h);
         this.items[i] = m;
      }
   }

   /** The index of the item under the touch, or -1. */
   public int handleInput(int x, int y, byte action) {
      // Every item receives the touch even after a hit, so the last matching item wins. The active
      // flag is not checked here.
      int hit = -1;
      for(int i = 0; i < this.items.length; ++i) {
         if(this.items[i].onTouch(x, y, action)) {
            hit = i;
         }
      }

      return hit;
   }

   public void draw(Graphics g) {
      for(int i = 0; this.active && i < this.items.length; ++i) {
         this.items[i].draw(g);
      }
   }
}
