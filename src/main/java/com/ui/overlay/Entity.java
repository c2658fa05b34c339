/*
 * Base for the overlay widgets. It holds the rectangle, visibility, touch effect ids and the slide
 * state that subclasses drive from draw. A subclass draw calls preRender first, which steps any
 * slide and updates shown, then paints from bounds, then calls postRender. drawSource adds the
 * highlight rim, and onTouch is the shared hit test that subclasses reach through super.
 */
package com.ui.overlay;

import com.engine.anim.sprite.Animation;
import com.ui.font.Font;
import game.media.Palette;
import platform.graphics.Graphics;

/**
 * Base widget: a rectangle with visibility, an optional sprite and font, touch effects and a
 * slide. bounds is where the widget is drawn, so touches find it there; while a slide runs, rest
 * is where it ends and preRender moves bounds one step towards it.
 */
public abstract class Entity {
   public Bounds bounds = new Bounds(0, 0, 0, 0);
   public boolean visible = true;
   public boolean shown;
   public boolean enabled = true;
   public int typeIndex = -1;
   public int animIndex = -1;
   public int frameId = -1;
   public int tileData;
   public int tileRow;
   public int offsetX;
   public int offsetY;
   public int anchor;
   public Font font = TextLabel.font;
   public Animation sprite;
   public Transition source;
   public int pressEffect = -1;
   public int dragEffect = -1;
   public int releaseEffect = -1;
   public int groupIndex;
   public int colIndex;
   public int rowIndex;
   short[] slide;
   int speed;
   short[] rest;

   /** Takes the rectangle of layout item (group, item). */
   void locate(int group, int item) {
      this.bounds = new Bounds(Layout.get(group, item));
   }

   public abstract void draw(Graphics g);

   /** True when the touch is on the visible widget; plays its press, drag or release effect. */
   public boolean onTouch(int x, int y, byte action) {
      if(!this.visible || !this.bounds.contains(x, y)) {
         return false;
      }

      // Action 0 is a press, 2 a drag and 1 a release. Any other action plays nothing but still
      // counts as a hit.
      int effect = action == 0 ? this.pressEffect : action == 2 ? this.dragEffect : action == 1 ? this.releaseEffect : -1;
      if(effect != -1) {
         Palette.getInstance().play(effect);
      }

      return true;
   }

   public int getKind() {
      return 0;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return this.visible;
   }

   /** The effect (sound) id played when a touch is released on the widget. */
   public void setClickSound(int id) {
      this.releaseEffect = id;
   }

   public void setPosition(int x, int y) {
      this.bounds.setX(x);
      this.bounds.setY(y);
   }

   /**
    * Slides the widget from (x, y, w, h) to bounds; each drawn frame covers 1/speed of the way
    * left (at least a pixel).
    */
   public void moveTo(short x, short y, short w, short h, int speed) {
      // The current bounds are saved as the destination before bounds is overwritten with the
      // start rectangle.
      this.rest = new short[]{this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height};
      this.slide = new short[]{x, y, w, h};
      // A speed below 1 is raised to 1, so the division in preRender never divides by zero. Speed
      // 1 finishes in a single step.
      this.speed = speed < 1 ? 1 : speed;
      this.bounds.set(this.slide);
   }

   /** Slides from the rectangle from has now to bounds, wherever bounds is set afterwards. */
   public void moveTo(Bounds from, int speed) {
      this.moveTo(from.x, from.y, from.width, from.height, speed);
   }

   public boolean isArrived() {
      return this.slide == null;
   }

   /** Advances the slide one step; bounds set anew since the last step becomes its end. */
   public void preRender() {
      if(this.slide != null) {
         if(this.bounds.x != this.slide[0] || this.bounds.y != this.slide[1] || this.bounds.width != this.slide[2] || this.bounds.height != this.slide[3]) {
            this.rest = new short[]{this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height};
         }

         boolean there = true;
         for(int i = 0; i < 4; ++i) {
            int d = this.rest[i] - this.slide[i];
            // Each side moves by 1/speed of its remaining gap, and by all of it once that share
            // rounds to 0. At speed 4 a gap of 100 closes by 25, then 18, then 14. Division
            // truncates toward zero, so negative gaps shrink the same way.
            this.slide[i] += d / this.speed != 0 ? d / this.speed : d;
            there &= this.slide[i] == this.rest[i];
         }

         // bounds follows the stepped rectangle, so touch tests during a slide hit the widget
         // where it is drawn.
         this.bounds.set(this.slide);
         if(there) {
            this.slide = null;
         }
      }

      // shown is true only on frames where no slide is running.
      this.shown = this.slide == null;
   }

   /** Forgets the end of a finished slide after the drawing made by preRender. */
   public void postRender() {
      if(this.slide == null) {
         // rest is kept through the frame in which the slide ends, so Container.draw can still use
         // it for that frame's offset. Clearing it here ends the offset.
         this.rest = null;
      }
   }

   /** Rims the widget while flag 1 of its source is on. */
   void drawSource(Graphics g) {
      if(this.source != null && this.source.isActive(1)) {
         g.setColor(0xFFE060);
         g.drawRect(this.bounds.x - 2, this.bounds.y - 2, this.bounds.width + 4, this.bounds.height + 4, 2);
      }
   }

   /** The widget's font, or the labels' shared one. */
   Font textFont() {
      return this.font != null ? this.font : TextLabel.font;
   }

   public void dispose() {
      if(this.sprite != null) {
         this.sprite.release();
      }

      this.visible = false;
   }
}
