/*
 * Splits its text at '|' into lines and can also break lines that are too wide for the bounds or
 * resize the height to fit them. draw paints each line twice, a shadow 1 pixel down and right,
 * then the text. The wrap, fit and centred flags only accumulate, and each setter recomputes the
 * lines. After the bounds change, refreshText must be called again.
 */
package com.ui.overlay;

import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * A block of text in its bounds, '|' breaking lines, drawn over a shadow. Wrapping breaks lines
 * at the bounds width, sizing fits the bounds height to the lines, layout also centres the block.
 */
public class Sprite extends Entity {
   String text;
   String[] lines = new String[0];
   int textColor = 0xFFFFFF;
   int shadowColor = 0;
   boolean wrap;
   boolean fit;
   boolean centred;

   public Sprite(int group, int item) {
      this.locate(group, item);
   }

   public Sprite(int group, int item, String text) {
      this(group, item);
      this.setText(text);
   }

   public void setText(String text) {
      this.text = text;
      this.refreshText();
   }

   /** Shows the frame of that name (its name as text). */
   public void setFrame(String name) {
      // Nothing is loaded; the name is drawn as text.
      this.setText(name);
   }

   public void wrapText() {
      this.wrap = true;
      this.refreshText();
   }

   public void sizeToText() {
      this.fit = true;
      this.refreshText();
   }

   public void layout() {
      // centred only changes where draw puts the lines; wrap changes the lines themselves.
      this.wrap = true;
      this.centred = true;
      this.refreshText();
   }

   /** Breaks the text into lines again for the current bounds. */
   public void refreshText() {
      java.util.Vector out = new java.util.Vector();
      Font f = this.textFont();
      String[] parts = this.text == null ? new String[0] : app.game.Gfx.split(this.text, "|");
      for(int i = 0; i < parts.length; ++i) {
         String s = parts[i];
         // Greedy wrap: the cut shrinks until the prefix fits but keeps at least one character, so
         // progress is always made. For example, 10-pixel characters in a 50-wide box split
         // "abcdefgh" into "abcde" and "fgh".
         while(this.wrap && s.length() > 1 && f.stringWidth(s) > this.bounds.width) {
            int cut = s.length() - 1;
            while(cut > 1 && f.stringWidth(s.substring(0, cut)) > this.bounds.width) {
               --cut;
            }

            out.addElement(s.substring(0, cut));
            s = s.substring(cut);
         }

         out.addElement(s);
      }

      this.lines = new String[out.size()];
      out.copyInto(this.lines);
      if(this.fit) {
         // Height becomes lines times font height, e.g. 3 lines of 16 give 48.
         this.bounds.set(this.bounds.x, this.bounds.y, this.bounds.width, this.lines.length * f.getHeight());
      }
   }

   public void setTextColor(int color) {
      this.textColor = color;
   }

   public void setShadowColor(int color) {
      this.shadowColor = color;
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible) {
         this.preRender();
         Font f = this.textFont();
         int lh = f.getHeight();
         int x = this.centred ? this.bounds.x + this.bounds.width / 2 : this.bounds.x;
         // Centres the block vertically, e.g. height 100 with 2 lines of 20 starts at 30.
         int y = this.centred ? this.bounds.y + (this.bounds.height - this.lines.length * lh) / 2 : this.bounds.y;
         for(int i = 0; i < this.lines.length; ++i) {
            // The shadow is drawn first so the text pass covers it.
            app.game.Gfx.drawString(g, f, 0, this.lines[i], x + 1 + this.offsetX, y + i * lh + 1 + this.offsetY, this.centred ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP, this.shadowColor, this.shadowColor);
            app.game.Gfx.drawString(g, f, 0, this.lines[i], x + this.offsetX, y + i * lh + this.offsetY, this.centred ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP, this.textColor, this.textColor);
         }

         this.postRender();
      }
   }
}
