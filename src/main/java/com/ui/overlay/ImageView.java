/*
 * Draws a bitmap at its bounds. With stretch on and a size mismatch it draws a scaled copy
 * instead, made once and kept until the image or the bounds size changes.
 */
package com.ui.overlay;

import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * A picture at the top left of its bounds, or scaled to fill them when stretch is set.
 */
public class ImageView extends Entity {
   public boolean stretch;
   Bitmap image;
   Bitmap scaled;

   public ImageView(Bitmap image) {
      this.setImage(image);
      if(image != null) {
         // The widget starts at the origin, sized to the picture. A null image leaves zero bounds,
         // and draw skips it.
         this.bounds.set(0, 0, image.getWidth(), image.getHeight());
      }
   }

   public void setImage(Bitmap image) {
      if(image != this.image) {
         this.image = image;
         // Dropping the scaled copy forces a rescale from the new picture on the next draw.
         this.scaled = null;
      }
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible && this.image != null) {
         this.preRender();
         Bitmap b = this.image;
         if(this.stretch && (b.getWidth() != this.bounds.width || b.getHeight() != this.bounds.height)) {
            if(this.scaled == null || this.scaled.getWidth() != this.bounds.width || this.scaled.getHeight() != this.bounds.height) {
               this.scaled = new Bitmap(android.graphics.Bitmap.createScaledBitmap(b.image, this.bounds.width, this.bounds.height, true));
            }

            b = this.scaled;
         }

         g.drawImage(b, this.bounds.x + this.offsetX, this.bounds.y + this.offsetY, Graphics.LEFT | Graphics.TOP);
         this.postRender();
      }
   }
}
