/*
 * Stores a rectangle as four shorts. It has setters that take ints or another rectangle, a hit
 * test, and getScreenPos to turn an anchor into a point.
 */
package com.ui.overlay;

import platform.graphics.Graphics;

/**
 * A screen rectangle; getScreenPos gives the point at a J2ME anchor (1 centre, 8 right, 2 middle,
 * 32 bottom).
 */
public final class Bounds {
   short x;
   short y;
   short width;
   short height;

   public Bounds(int x, int y, int w, int h) {
      this.set(x, y, w, h);
   }

   public Bounds(short[] rect) {
      this.set(rect);
   }

   public final void set(int x, int y, int w, int h) {
      // Values are cast to short, so numbers outside -32768 to 32767 wrap.
      this.x = (short)x;
      this.y = (short)y;
      this.width = (short)w;
      this.height = (short)h;
   }

   public final void set(short[] rect) {
      this.set(rect[0], rect[1], rect[2], rect[3]);
   }

   public final void set(Bounds b) {
      this.set(b.x, b.y, b.width, b.height);
   }

   public final void setX(int x) {
      this.x = (short)x;
   }

   public final void setY(int y) {
      this.y = (short)y;
   }

   public final short getX() {
      return this.x;
   }

   public final short getY() {
      return this.y;
   }

   public final short getWidth() {
      return this.width;
   }

   public final short getHeight() {
      return this.height;
   }

   public final boolean contains(int px, int py) {
      // Left and top edges are inside and right and bottom edges are not: a 10-wide box at x 0
      // contains 9 but not 10.
      return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height;
   }

   public final short[] getScreenPos(int anchor) {
      int px = this.x;
      int py = this.y;
      // Centre wins when both horizontal bits are set, and middle wins over bottom; with x 10 and
      // width 31, centre gives 25.
      if((anchor & Graphics.HCENTER) != 0) {
         px += this.width >> 1;
      } else if((anchor & Graphics.RIGHT) != 0) {
         px += this.width;
      }

      if((anchor & Graphics.VCENTER) != 0) {
         py += this.height >> 1;
      } else if((anchor & Graphics.BOTTOM) != 0) {
         py += this.height;
      }

      // A new array is made on every call.
      return new short[]{(short)px, (short)py};
   }
}
