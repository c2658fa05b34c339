/*
 * Holds child widgets that move as one and pages through them on a horizontal drag. Call arrange
 * after adding the children: it sets bounds to cover them, which fixes the scroll limit. update
 * runs each tick to ease the scroll and set state. draw translates every child by the scroll and
 * by the container's own slide offset.
 */
package com.ui.overlay;

import java.util.Vector;
import platform.graphics.Graphics;

/**
 * Widgets moved together: they are drawn shifted by the container's slide and by its scroll, a
 * row of 640-wide pages that a horizontal drag turns. state is 1 while anything moves.
 */
public class Container extends Entity {
   public int state;
   Vector items;
   int scroll;
   int scrollTo;
   int pressX = -1;
   int pressScroll;

   public Container(int capacity) {
      this.items = new Vector(capacity);
   }

   public Entity add(Entity e) {
      this.items.addElement(e);
      return e;
   }

   /** Makes bounds the rectangle round all the widgets and goes to the first page. */
   public void arrange() {
      int l = 0;
      int t = 0;
      int r = 0;
      int b = 0;
      for(int i = 0; i < this.items.size(); ++i) {
         Bounds c = ((Entity)this.items.elementAt(i)).bounds;
         l = i == 0 ? c.x : Math.min(l, c.x);
         t = i == 0 ? c.y : Math.min(t, c.y);
         r = i == 0 ? c.x + c.width : Math.max(r, c.x + c.width);
         b = i == 0 ? c.y + c.height : Math.max(b, c.y + c.height);
      }

      this.bounds.set(l, t, r - l, b - t);
      this.scroll = this.scrollTo = 0;
   }

   /** Eases the scroll towards the page it was left on. */
   public void update() {
      int d = this.scrollTo - this.scroll;
      // Moves a third of the remaining gap per tick, and the whole rest once a third rounds to 0:
      // from 640 away the steps are 213, 142, 95 and so on.
      this.scroll += d / 3 != 0 ? d / 3 : d;
      this.state = this.isArrived() && this.scroll == this.scrollTo && this.pressX < 0 ? 0 : 1;
   }

   /** A drag turns the pages; the release settles on the nearest one. */
   @Override
   public boolean onTouch(int x, int y, byte action) {
      int last = Math.max(0, this.bounds.width - 640);
      if(action == 0) {
         this.pressX = x;
         this.pressScroll = this.scroll;
      } else if(this.pressX >= 0 && (action == 2 || action == 1)) {
         this.scroll = Math.max(0, Math.min(last, this.pressScroll - (x - this.pressX)));
         this.scrollTo = this.scroll;
         if(action == 1) {
            // Rounds to the nearest 640 boundary, capped at last: a scroll of 950 settles on 640
            // and one of 961 on 1280.
            this.scrollTo = Math.min(last, (this.scroll + 320) / 640 * 640);
            this.pressX = -1;
         }
      }

      return super.onTouch(x, y, action);
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible) {
         this.preRender();
         // The slide offset is bounds minus rest, the end position, so it is zero except while the
         // container slides.
         int dx = (this.rest != null ? this.bounds.x - this.rest[0] : 0) - this.scroll;
         int dy = this.rest != null ? this.bounds.y - this.rest[1] : 0;
         g.translate(dx, dy);
         for(int i = 0; i < this.items.size(); ++i) {
            ((Entity)this.items.elementAt(i)).draw(g);
         }

         g.translate(-dx, -dy);
         this.postRender();
      }
   }
}
