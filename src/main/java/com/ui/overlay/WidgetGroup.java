/*
 * Groups widgets in one Container and forwards to it: add re-arranges the container after each
 * insert, layout, render and updateAll pass straight through, and bounds is the container's bounds
 * object as read at construction.
 */
package com.ui.overlay;

import platform.graphics.Graphics;

/**
 * Widgets that slide in together; bounds is the rectangle round them.
 */
public class WidgetGroup {
   public Bounds bounds;
   final Container body;

   public WidgetGroup(int capacity) {
      this.body = new Container(capacity);
      this.bounds = this.body.bounds;
   }

   public void add(Entity e) {
      this.body.add(e);
      this.body.arrange();
   }

   /** Slides the group from (x, y, w, h) to where it is. */
   public void layout(short x, short y, short w, short h, int speed) {
      this.body.moveTo(x, y, w, h, speed);
   }

   public void render(Graphics g) {
      this.body.draw(g);
   }

   public void updateAll() {
      this.body.update();
   }
}
