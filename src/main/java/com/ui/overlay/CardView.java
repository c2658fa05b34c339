/*
 * Shows a card's details in a popup slot taken from Layouter. show releases any earlier slot,
 * splits the name and description into lines and sizes the popup from them. draw paints an icon
 * square and the lines, with the first in gold. The slot stays claimed until hide or reset
 * releases it.
 */
package com.ui.overlay;

import com.game.card.Card;
import com.ui.font.Font;
import platform.graphics.Graphics;

/**
 * A card's details (icon, name, description lines) in a popup of the Layouter, which draws its
 * frame. slot is the popup's Layouter slot (-1 when hidden); x, y is where the content starts.
 */
public class CardView {
   public int x;
   public int y;
   public int slot = -1;
   byte group;
   int margin;
   Card card;
   int image;
   String[] lines;

   public CardView(byte group, int margin) {
      this.group = group;
      this.margin = margin;
   }

   public void reset() {
      this.hide();
      this.x = 0;
      this.y = 0;
   }

   public void hide() {
      Layouter.release(this.slot);
      this.slot = -1;
      this.card = null;
   }

   /** Opens the popup next to (x, y) for card, with icon image. */
   public void show(int image, int x, int y, Card card) {
      this.hide();
      this.card = card;
      this.image = image;
      String d = card.getDescription();
      // Name and description are joined with the same '|' that splits them. The first line is
      // always the name, and any '|' inside the description yields further lines.
      this.lines = app.game.Gfx.split(d == null ? card.getName() : card.getName() + "|" + d, "|");
      Font f = TextLabel.font;
      int w = 0;
      for(int i = 0; i < this.lines.length; ++i) {
         w = Math.max(w, f.stringWidth(this.lines[i]));
      }

      // The width is the widest line plus 56, room for the 40 px icon column before the text at x
      // + 48. The height is the line count times the font height plus 10, never under 48.
      this.slot = Layouter.placeSlot(x, y, w + 56, Math.max(48, this.lines.length * f.getHeight() + 10), this.margin, 0, false, this.group);
      this.x = Layouter.get(this.slot, (byte)1) + 3;
      this.y = Layouter.get(this.slot, (byte)2) + 3;
   }

   public void draw(Graphics g) {
      if(this.card != null) {
         g.setColor(CardSlot.TYPE_COLORS[Math.abs(this.image) % CardSlot.TYPE_COLORS.length]);
         g.fillRect(this.x + 2, this.y + 2, 40, 40);
         Font f = TextLabel.font;
         for(int i = 0; i < this.lines.length; ++i) {
            app.game.Gfx.drawString(g, f, 0, this.lines[i], this.x + 48, this.y + 2 + i * f.getHeight(), Graphics.LEFT | Graphics.TOP, i == 0 ? 0xFFE060 : 0xFFFFFF, 0);
         }
      }
   }
}
