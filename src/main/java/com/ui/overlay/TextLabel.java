/*
 * A multi-line label drawn at an anchor point of its bounds. setText measures the lines with their
 * "#...#" marks removed and adds the margin on every side. Lines are broken every maxWidth
 * characters regardless of pixel width. Colour indices go through COLORS, and a marker line
 * overrides the colour. With autoHide, each draw counts the timer down.
 */
package com.ui.overlay;

import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * A text at the anchor point of its bounds; '|' breaks lines and lines wrap after maxWidth
 * characters. color is the text colour (below 5 an index: white, black, yellow, green, red), the
 * font's own colour outlines it. With autoHide the timer counts the frames drawn down from 60.
 */
public class TextLabel extends Entity {
   public static Font font = new Font(Graphics.DEFAULT_SIZE);
   /**
    * Static, so a change affects every label's line breaking.
    */
   public static int maxWidth = 20;
   /**
    * Indexed by color values 0 to 4.
    */
   static final int[] COLORS = new int[]{0xFFFFFF, 0, 0xFFE060, 0x40E040, 0xFF4040};
   public String text;
   public int color = 0xFFFFFF;
   public int width;
   public int height;
   public boolean autoHide;
   public final Timer timer = new Timer();
   /**
    * Added on each side of both width and height.
    */
   int margin = 2;

   public TextLabel(int group, int item, int anchor) {
      this.locate(group, item);
      this.anchor = anchor;
   }

   /** A label placed by setText(text, x, y). */
   public TextLabel(byte unused, int anchor) {
      this.anchor = anchor;
   }

   public TextLabel(int group, int item, Font font, int anchor) {
      this(group, item, anchor);
      super.font = font;
   }

   public TextLabel(int group, int item, Font font, String text, int anchor) {
      this(group, item, font, anchor);
      this.setText(text);
   }

   /** Sets the text, measures width and height and restarts the timer. */
   public void setText(String text) {
      this.text = text;
      Font f = this.textFont();
      String[] lines = this.lines();
      this.width = 0;
      for(int i = 0; i < lines.length; ++i) {
         // Measured without the marks, since they are not drawn.
         this.width = Math.max(this.width, f.stringWidth(plain(lines[i])));
      }

      this.width += this.margin * 2;
      this.height = lines.length * f.getHeight() + this.margin * 2;
      // Every new text restarts the count at 60 frames.
      this.timer.frames = 60;
   }

   /** Sets the text with the anchor point at (x, y). */
   public void setText(String text, int x, int y) {
      this.setText(text);
      // Zero size puts every anchor of the bounds at the given point.
      this.bounds.set(x, y, 0, 0);
   }

   public void setMargin(int margin) {
      this.margin = margin;
   }

   public void clear() {
      this.text = null;
   }

   /** Clears the text and stops the timer and the auto hiding. */
   public void reset() {
      this.text = null;
      this.autoHide = false;
      this.timer.frames = 0;
   }

   /** The line without its "#...#" marks: "#Equip_Red#" and "#Equip_Green#" colour it, item icons are left out. */
   public static String plain(String line) {
      // Removes everything from one '#' to the next, e.g. "#Equip_Red#Sword" becomes "Sword".
      return line.replaceAll("#[^#]*#", "");
   }

   String[] lines() {
      if(this.text == null) {
         return new String[0];
      }

      java.util.Vector out = new java.util.Vector();
      String[] parts = app.game.Gfx.split(this.text, "|");
      for(int i = 0; i < parts.length; ++i) {
         String s = parts[i];
         // Counts characters, not pixels, e.g. with maxWidth 20 a 45-character part gives 20, 20
         // and 5.
         while(s.length() > maxWidth) {
            out.addElement(s.substring(0, maxWidth));
            s = s.substring(maxWidth);
         }

         out.addElement(s);
      }

      String[] r = new String[out.size()];
      out.copyInto(r);
      return r;
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible && this.text != null) {
         if(this.autoHide) {
            // Counts down only when the label is drawn with text; after 60 such frames it goes
            // below 0.
            --this.timer.frames;
         }

         this.preRender();
         Font f = this.textFont();
         String[] lines = this.lines();
         int lh = f.getHeight();
         short[] p = this.bounds.getScreenPos(this.anchor);
         // Raises the first line so the block sits on the anchor, e.g. 3 lines of 20 go up 20 for
         // VCENTER and 40 for BOTTOM.
         int y = p[1] - ((this.anchor & Graphics.VCENTER) != 0 ? (lines.length - 1) * lh / 2 : (this.anchor & Graphics.BOTTOM) != 0 ? (lines.length - 1) * lh : 0);
         // For example, 2 gives yellow from the table; values of 5 and above are used directly as
         // RGB.
         int rgb = this.color >= 0 && this.color < COLORS.length ? COLORS[this.color] : this.color;
         for(int i = 0; i < lines.length; ++i) {
            // A marker anywhere in the line colours the whole line.
            int c = lines[i].indexOf("#Equip_Red#") >= 0 ? COLORS[4] : lines[i].indexOf("#Equip_Green#") >= 0 ? COLORS[3] : rgb;
            app.game.Gfx.drawString(g, f, 0, plain(lines[i]), p[0] + this.offsetX, y + i * lh + this.offsetY, this.anchor, c, f.getColor());
         }

         this.postRender();
      }
   }

   /** Frames left to show; negative once they are used up. */
   public static final class Timer {
      int frames;

      public int remaining() {
         return this.frames;
      }
   }

   static {
      // Runs once at class load, giving the shared font its colour, which draw uses as the
      // outline.
      font.setColor(0xC0A482);
   }
}
