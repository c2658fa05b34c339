/*
 * Draws an animation at the anchor point of its layout rectangle, moved by offsetX and offsetY.
 * The two- and three-argument constructors play the solid shape Layout built for a coloured item,
 * or an Animation with no set when the item has no colour. The four-argument one uses a shared
 * animation set and loads it on first use. Each Follower gets a Transition whose flag 1 turns on
 * the highlight rim.
 */
package com.ui.overlay;

import app.game.GameData;
import com.engine.anim.sprite.Animation;
import com.ui.theme.Theme;
import platform.graphics.Graphics;

/**
 * An animated panel at the anchor point of its bounds: the still shape of its layout item, or an
 * action of a loaded animation set (the four-argument form).
 */
public class Follower extends Entity {
   public Follower(int group, int item) {
      this.locate(group, item);
      this.typeIndex = Layout.typeIndexAt(group, item);
      // A null set is passed for items without a colour, because typeIndex is then -1.
      this.sprite = new Animation(this.typeIndex >= 0 ? Layout.animations[this.typeIndex] : null);
      this.sprite.setMode(1);
      this.anchor = Graphics.HCENTER | Graphics.VCENTER;
      this.source = new Transition();
   }

   public Follower(int group, int item, int action) {
      this(group, item);
      this.sprite.setAnimation(action);
   }

   /** Plays action of animation set (loaded from animation.bin when not yet there). */
   public Follower(int group, int item, int set, int action) {
      this.locate(group, item);
      if(GameData.animationSets[set] == null) {
         // Only the requested set is loaded into the shared GameData arrays, so later Followers on
         // the same set reuse it.
         Theme.loadAnimation("animation.bin", new int[]{set}, GameData.animationSets, GameData.animationTables);
      }

      this.sprite = new Animation(GameData.animationSets[set]);
      this.sprite.setAnimation(action);
      this.anchor = Graphics.HCENTER | Graphics.VCENTER;
      this.source = new Transition();
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible) {
         this.preRender();
         // The anchor is the centre by default, so the sprite's point sits mid-rectangle, where
         // Layout centres its shapes.
         short[] p = this.bounds.getScreenPos(this.anchor);
         this.sprite.setPosition(p[0] + this.offsetX, p[1] + this.offsetY);
         this.sprite.draw(g);
         this.drawSource(g);
         this.postRender();
      }
   }

   /** Picks the action of the sprite. */
   public void setState(int state) {
      this.sprite.setAnimation(state);
   }

   public void setFrame(int frame) {
      this.sprite.setFrame(frame);
   }

   /** Shows or hides the panel; shown, it plays from the start. */
   public void setActive(boolean active) {
      this.visible = active;
      if(active) {
         this.sprite.restart();
      }
   }

   /** Shows item icon number icon: in animation set 26 the icon actions start at 8. */
   public void setImage(int icon) {
      this.sprite.setAnimation(8 + icon);
   }
}
