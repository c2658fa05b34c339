/*
 * Tracks a widget effect's flags as a bit set and eases its rectangle: interpolate gives the next
 * rectangle between two arrays, and isDone reports arrival once both arrays match element by
 * element.
 */
package com.ui.overlay;

/**
 * The source effect of a widget (Entity.source): flag bits switched on and off by the page, and a
 * rectangle {x, y, w, h} relative to the screen centre that eases from position to endPosition.
 */
public final class Transition {
   public int flags;
   public short[] position = new short[4];
   public short[] endPosition = new short[4];

   public final void activate(int flag) {
      this.flags |= flag;
   }

   public final void deactivate(int flag) {
      this.flags &= ~flag;
   }

   public final boolean isActive(int flag) {
      return (this.flags & flag) != 0;
   }

   public final boolean isDone(short[] from, short[] to) {
      return java.util.Arrays.equals(from, to);
   }

   /** The rectangle 1/steps of the way from from to to (at least one pixel per side). */
   public final short[] interpolate(byte steps, short[] from, short[] to) {
      short[] r = new short[4];
      for(int i = 0; i < 4; ++i) {
         int d = to[i] - from[i];
         // A side moves d / steps, truncated toward zero, or all of d when that quotient is 0:
         // from 0 to 10 in 4 steps gives 2, while from 0 to 3 gives 3.
         r[i] = (short)(from[i] + (d / steps != 0 ? d / steps : d));
      }

      return r;
   }
}
