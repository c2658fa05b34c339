package com.ui.overlay;

import com.engine.anim.sprite.Animation;
import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * Base widget: a rectangle with visibility, an optional sprite and font, touch effects and a slide
 * (moveTo) that advances one step each time the widget is drawn while visible.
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
   public Font font;
   public Animation sprite;
   public Transition source;
   public int pressEffect = -1;
   public int dragEffect = -1;
   public int releaseEffect = -1;
   public int groupIndex;
   public int colIndex;
   public int rowIndex;
   short[] target;
   int speed;

   /** Takes the rectangle of layout item (group, item). */
   void locate(int group, int item) {
      this.bounds = new Bounds(Layout.get(group, item));
   }

   public abstract void draw(Graphics g);

   public boolean onTouch(int x, int y, byte action) {
      return this.visible && this.bounds.contains(x, y);
   }

   public int getKind() {
      return 0;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
      if(!visible) {
         this.shown = false;
      }
   }

   public boolean isVisible() {
      return this.visible;
   }

   /** The effect (sound) id played when a touch is released on the widget. */
   public void setPalette(int id) {
      this.releaseEffect = id;
   }

   public void setPosition(int x, int y) {
      this.bounds.setX(x);
      this.bounds.setY(y);
   }

   /**
    * Puts the widget at (x, y, w, h) and slides it back to its current rectangle, covering
    * 1/speed of the remaining distance per drawn frame.
    */
   public void moveTo(short x, short y, short w, short h, int speed) {
      this.target = new short[]{this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height};
      this.speed = speed < 1 ? 1 : speed;
      this.bounds.set(x, y, w, h);
   }

   public boolean isArrived() {
      return this.target == null;
   }

   /** Advances the slide; called by draw before drawing. */
   public void preRender() {
      if(this.target != null) {
         short[] now = new short[]{this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height};
         for(int i = 0; i < 4; ++i) {
            int d = this.target[i] - now[i];
            now[i] += d / this.speed != 0 ? d / this.speed : d;
         }

         this.bounds.set(now);
         if(now[0] == this.target[0] && now[1] == this.target[1] && now[2] == this.target[2] && now[3] == this.target[3]) {
            this.target = null;
         }
      }

      this.shown = this.target == null;
   }

   /** Called by draw after drawing: eases the source rectangle one step on. */
   public void postRender() {
      if(this.source != null) {
         this.source.position = this.source.interpolate((byte)2, this.source.position, this.source.endPosition);
      }
   }

   public void dispose() {
      if(this.sprite != null) {
         this.sprite.release();
         this.sprite = null;
      }

      this.visible = false;
   }
}
