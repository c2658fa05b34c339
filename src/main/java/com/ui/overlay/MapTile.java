/*
 * Builds a tile's sprite from Layout data, either from explicit kind and variant indexes or from a
 * grid cell, then draws it and handles touches. During drawing, Theme.tables is swapped for
 * Layout.layers and restored afterwards. draw takes one of three paths by mode: -1 draws the
 * tile's frame and a label tinted by state. 1 draws the follower under the tile and resets it once
 * its sprite raises flag 4. 0 shows a visible follower in place of the tile. onTouch sets state to
 * 1 on any non-release event inside the bounds and to 0 otherwise, and draw reads state for the
 * frame and the label color.
 */
package com.ui.overlay;

import com.engine.anim.AnimTable;
import com.engine.anim.sprite.Animation;
import com.ui.theme.Theme;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import app.game.Gfx;
import game.media.Palette;

/**
 * A map entity drawn from Layout, with an optional follower and text label. mode -1 draws the
 * tile itself. The byte constructor sets mode 0, where a visible follower is drawn instead of the
 * tile.
 */
public final class MapTile extends Entity {
   public Follower follower;
   byte mode = -1;
   /**
    * 0 when idle and 1 while touched; in mode -1 it is also the sprite frame index unless altFrame
    * overrides it.
    */
   public int state = 0;
   /**
    * When not -1, this frame replaces state in mode -1, but the label color still follows state.
    */
   public int altFrame = -1;
   public String label = null;
   /**
    * Label color while state is 1; idleColor is used otherwise, and always for the mode 0
    * placeholder label.
    */
   public int activeColor = 0xB6FFFF;
   public int idleColor = 0xFFFF;

   /**
    * kind indexes Layout.animations before the kind >= 0 check, so it must be a valid index.
    */
   public MapTile(int kind, int variant) {
      typeIndex = kind;
      animIndex = variant;
      frameId = 0;
      tileData = 0;
      tileRow = 0;
      this.sprite = new Animation(Layout.animations[typeIndex]);
      this.bounds = new Bounds(0, 0, 0, 0);
      this.anchor = Graphics.HCENTER | Graphics.VCENTER;
      if(typeIndex >= 0 && animIndex >= 0) {
         this.sprite.setAnimation(animIndex);
         this.sprite.refresh();
      }

      this.visible = true;
      // The tile starts on frame 0, matching the idle state.
      this.sprite.setMode(1);
      this.state = 0;
      this.sprite.setFrame(this.state);
   }

   /**
    * The byte argument only selects this overload, which puts the tile in follower mode 0.
    */
   public MapTile(int col, int row, byte unused) {
      this.load(col, row);
      this.mode = 0;
   }

   /**
    * The char overload keeps mode -1, so the tile draws itself.
    */
   public MapTile(int col, int row, char unused) {
      this.load(col, row);
   }

   private void load(int col, int row) {
      // An empty cell gives a negative typeIndex, so no sprite is built, but bounds and label are
      // still read so the tile can be touched; draw skips it entirely.
      typeIndex = Layout.typeIndexAt(col, row);
      if(typeIndex >= 0) {
         animIndex = Layout.animIndexAt(col, row);
         frameId = Layout.frameIdAt(col, row);
         tileData = Layout.tileDataAt(col, row);
         tileRow = row;
         this.sprite = new Animation(Layout.animations[typeIndex]);
      }

      this.bounds = new Bounds(Layout.get(col, row));
      this.label = Layout.labelAt(col, row);
      this.anchor = Graphics.HCENTER | Graphics.VCENTER;
      if(typeIndex >= 0 && animIndex >= 0) {
         this.sprite.setAnimation(animIndex);
         this.sprite.refresh();
      }

      this.visible = true;
      this.state = 0;
      if(this.sprite != null) {
         this.sprite.setMode(1);
         this.sprite.setFrame(this.state);
      }

   }

   @Override
   public final void draw(Graphics graphics) {
      if(this.visible && typeIndex >= 0) {
         this.preRender();
         int id = frameId;
         // The anchor point is centered, so point is the tile center shifted by the entity
         // offsets.
         short[] point = this.bounds.getScreenPos(this.anchor);
         point[0] += super.offsetX;
         point[1] += super.offsetY;
         // skip tiles that are horizontally off screen
         if(point[0] - (this.bounds.getWidth() >> 1) < GameCanvas.WIDTH && point[0] + (this.bounds.getWidth() >> 1) >= 0) {
            // With a width of 40, a center x of -15 is still drawn because its right edge reaches
            // 5; a center x of -25 ends at -5 and is skipped.
            if(this.sprite != null) {
               this.sprite.setPosition(point[0], point[1]);
            }

            this.sprite.refresh();
            // The theme tables are restored after drawing so later drawing sees them again.
            AnimTable[] savedLayers = Theme.tables;
            this.sprite.refresh();
            Theme.tables = Layout.layers;
            // Without an animation, only the static frame id is drawn, and nothing is drawn when
            // that id is negative.
            if(animIndex >= 0) {
               int color;
               if(this.mode < 0) {
                  if(this.altFrame != -1) {
                     this.sprite.setFrame(this.altFrame);
                  } else {
                     this.sprite.setFrame(this.state);
                  }

                  if(this.state == 1) {
                     color = this.activeColor;
                  } else {
                     color = this.idleColor;
                  }

                  this.sprite.draw(graphics);
                  if(this.label != null) {
                     // The label is centered on the raw bounds, without offsetX and offsetY,
                     // unlike the sprite.
                     int x = this.bounds.getX() + (this.bounds.getWidth() >> 1);
                     short y = this.bounds.getY();
                     Gfx.drawString(graphics, this.font, 0, this.label, x, y + (this.bounds.getHeight() >> 1), Graphics.HCENTER | Graphics.VCENTER, color, 0);
                  }
               } else if(this.mode == 1) {
                  if(this.follower != null) {
                     this.follower.bounds.set(this.bounds);
                     this.follower.draw(graphics);
                     // Flag 4 on the follower's sprite makes it inactive and idle, and clearing
                     // the flag makes this happen once per raise.
                     if(this.follower.visible && this.follower.sprite.hasFlag(4)) {
                        this.follower.setActive(false);
                        this.follower.setState(0);
                        this.follower.sprite.clearFlag(4);
                     }
                  }

                  this.sprite.draw(graphics);
               } else if(this.mode == 0) {
                  if(this.follower != null && this.follower.visible) {
                     this.follower.bounds.set(this.bounds);
                     this.follower.draw(graphics);
                  } else {
                     // With no visible follower, the tile animation is cleared and restarted on
                     // every draw.
                     this.sprite.clearFlag(15);
                     this.sprite.restart();
                     this.sprite.draw(graphics);
                     // A placeholder button shows its layout word.
                     if(this.label != null) {
                        Gfx.drawString(graphics, this.font, 0, this.label, point[0], point[1], Graphics.HCENTER | Graphics.VCENTER, this.idleColor, 0);
                     }
                  }
               }
            } else if(id >= 0) {
               this.sprite.drawFrame(graphics, id);
            }

            this.sprite.refresh();
            Theme.tables = savedLayers;
         }

         this.postRender();
      }

   }

   public final void setLabel(String text) {
      this.label = text;
   }

   @Override
   public final boolean onTouch(int x, int y, byte event) {
	   // Stays true unless the point is outside the bounds or the tile is hidden.
	   boolean touched = true;
      if (this.bounds.contains(x, y) && this.visible) {
         // Every event other than 1 counts as pressed; a sound plays only when its effect id is
         // not -1.
         if (event != 1) {
            if (event == 0 && this.pressEffect != -1) {
               Palette.getInstance().play(this.pressEffect);
            }
            if (event == 2 && this.dragEffect != -1) {
               Palette.getInstance().play(this.dragEffect);
            }
            if (this.follower != null) {
               this.follower.setActive(true);
            }
            this.state = 1;
         } else {
            if (event == 1 && this.releaseEffect != -1) {
               Palette.getInstance().play(this.releaseEffect);
            }
            this.state = 0;
         }
      } else {
    	  touched = false;
    	  // Only follower mode 0 deactivates the follower when the touch leaves the tile.
    	  if (this.follower != null && this.mode == 0) {
    		  this.follower.setActive(false);
    	  }
    	  this.state = 0;
      }
      return touched;
   }

   @Override
   public final int getKind() {
      return 2;
   }

   public final String getLabel() {
      return this.label;
   }

   public final void useAltFrame() {
      // Fixes the mode -1 frame to 1 regardless of state until altFrame is reset.
      this.altFrame = 1;
   }
}
