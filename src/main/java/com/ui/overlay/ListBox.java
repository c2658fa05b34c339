/*
 * Draws a vertical list of equal-height rows with one row highlighted, labelling the rows from the
 * layout item's text and numbering any rows left over. The constructor forces the bounds height to
 * count times step, so the row arithmetic in onTouch and in draw covers the same strip. A released
 * touch picks a row, and toggle steps through the rows in a cycle.
 */
package com.ui.overlay;

import platform.graphics.Graphics;

/**
 * A column of count entries, each step pixels high, of which one is selected. The entries' words
 * are the layout item's word split at '|'.
 */
public class ListBox extends Entity {
   int count;
   int step;
   int selected;
   String[] words;

   public ListBox(int group, int item, int count, int step) {
      this.locate(group, item);
      this.count = count;
      this.step = step;
      // The height becomes exactly the rows' total, e.g. count 4 and step 30 give 120 pixels, so
      // any y inside the bounds maps to rows 0 to 3.
      this.bounds.set(this.bounds.x, this.bounds.y, this.bounds.width, count * step);
      String w = Layout.labelAt(group, item);
      // With no label there are no words, and draw falls back to row numbers.
      this.words = w == null ? new String[0] : app.game.Gfx.split(w, "|");
   }

   @Override
   public int getKind() {
      return 5;
   }

   public int getSelectedIndex() {
      return this.selected;
   }

   public void select(int index) {
      this.selected = index;
   }

   /** Selects the next entry, after the last the first. */
   public void toggle() {
      // The remainder wraps, e.g. count 3 with row 2 selected gives 0.
      this.selected = (this.selected + 1) % this.count;
   }

   /** Selects the entry a touch is released on; true then. */
   @Override
   public boolean onTouch(int x, int y, byte action) {
      if(super.onTouch(x, y, action) && action == 1) {
         // The row is the offset from the top divided by the row height, e.g. 75 pixels down with
         // step 30 gives row 2.
         this.selected = (y - this.bounds.y) / this.step;
         return true;
      }

      return false;
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible) {
         this.preRender();
         for(int i = 0; i < this.count; ++i) {
            int y = this.bounds.y + i * this.step;
            g.setColor(i == this.selected ? 0x4A7AC0 : 0x2A3A5A);
            // A 1-pixel inset at top and bottom leaves a 2-pixel gap between neighbouring rows.
            g.fillRect(this.bounds.x, y + 1, this.bounds.width, this.step - 2);
            // A row beyond the words shows its 1-based number, e.g. index 2 shows "3", centred in
            // the row.
            app.game.Gfx.drawString(g, this.textFont(), 0, i < this.words.length ? this.words[i] : String.valueOf(i + 1), this.bounds.x + this.bounds.width / 2, y + this.step / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF, 0);
         }

         this.postRender();
      }
   }
}
