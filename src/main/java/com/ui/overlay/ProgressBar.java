/*
 * Draws a horizontal bar whose filled width is proportional to value over max. The optional
 * background is tiled across the full width, and the current fill image is tiled across the filled
 * part. With several images the fill animates: ticks counts the frames drawn and picks a new image
 * every delay frames.
 */
package com.ui.overlay;

import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * A bar filled value/max of its width over an optional background. With several images the fill
 * shows them in turn, each for delay drawn frames; an image narrower than the bar is repeated.
 */
public class ProgressBar extends Entity {
   public int value;
   int max;
   Bitmap[] images;
   int delay;
   int ticks;
   Bitmap background;
   boolean active = true;

   public ProgressBar(int group, int item, int value, int max, Bitmap[] images, int delay) {
      this.locate(group, item);
      this.value = value;
      this.max = max;
      this.images = images;
      // At least 1, so the division in draw never divides by zero.
      this.delay = delay < 1 ? 1 : delay;
   }

   public ProgressBar(int group, int item, int value, int max, Bitmap image) {
      this(group, item, value, max, new Bitmap[]{image}, 1);
   }

   public ProgressBar(int group, int item, int value, int max, engine.core.render.Font image) {
      this(group, item, value, max, image.image);
   }

   /** Fills the bar. */
   public void init() {
      this.value = this.max;
   }

   public void setBackground(Bitmap image) {
      this.background = image;
   }

   public void setValue(int value) {
      this.value = value;
   }

   public void setValue(int value, int max) {
      this.max = max;
      this.value = value;
   }

   /** The value, kept within 0..max. */
   public void setCurrent(int value) {
      // Clamped to the range, e.g. max 100 turns -5 into 0 and 130 into 100.
      this.value = value < 0 ? 0 : value > this.max ? this.max : value;
   }

   public int getValue() {
      return this.value;
   }

   public int getMax() {
      return this.max;
   }

   /** Sets how many steps of setValue fill the bar. */
   public void setDuration(int steps) {
      // Only max changes; value stays, so the filled share changes at once.
      this.max = steps;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public boolean isActive() {
      return this.active;
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible && this.active) {
         this.preRender();
         int x = this.bounds.x + this.offsetX;
         int y = this.bounds.y + this.offsetY;
         fill(g, this.background, x, y, this.bounds.width);
         // For example, width 200, value 30 and max 120 give 200 * 30 / 120 = 50 pixels. An
         // out-of-range value is clamped, and a max of 0 or less leaves the bar empty.
         int w = this.max <= 0 ? 0 : this.bounds.width * Math.max(0, Math.min(this.value, this.max)) / this.max;
         // With delay 3 and two images, ticks 0 to 2 show image 0 and 3 to 5 show image 1. ticks
         // only advances while the bar is visible and active.
         fill(g, this.images[this.ticks++ / this.delay % this.images.length], x, y, w);
         this.postRender();
      }
   }

   static void fill(Graphics g, Bitmap b, int x, int y, int w) {
      // Tiles from the left and cuts the last copy, e.g. a 32-wide image over 70 pixels draws 32,
      // 32 and 6. A null bitmap draws nothing.
      for(int dx = 0; b != null && dx < w; dx += b.getWidth()) {
         g.drawRegion(b, 0, 0, Math.min(b.getWidth(), w - dx), b.getHeight(), 0, x + dx, y, Graphics.LEFT | Graphics.TOP);
      }
   }
}
