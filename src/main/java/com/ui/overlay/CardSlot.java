/*
 * Draws one card cell: a translucent dark frame with a grey border and, when a card is set, an
 * inset box coloured by the card type, the name cut to the width and a yellow count for stacks.
 * setCard stores the card and recomputes the shown name through refresh, so bounds must already be
 * set. The list-entry constructor skips both steps.
 */
package com.ui.overlay;

import com.game.card.Card;
import platform.graphics.Graphics;

/**
 * A cell holding one card: an empty frame, or the card as a box coloured by its type with the
 * start of its name and, for a stack, its count.
 */
public class CardSlot extends Entity {
   /**
    * The table is indexed by the absolute card type modulo its length, so any type, whether
    * negative or above 10, still picks an entry. CardView uses the same table for its icon square.
    */
   static final int[] TYPE_COLORS = new int[]{0x606060, 0x409040, 0x606090, 0x4060A0, 0x707040, 0x904040, 0x506050, 0x406070, 0x8040A0, 0xA07030, 0x3050A0};
   Card card;
   String word;

   public CardSlot(int group, int item, Card card) {
      this.locate(group, item);
      this.setCard(card);
   }

   /** A list entry: holds a card, not drawn. */
   CardSlot(Card card) {
      this.card = card;
   }

   @Override
   public int getKind() {
      return 4;
   }

   public Card getCard() {
      return this.card;
   }

   public void setCard(Card card) {
      this.card = card;
      this.refresh();
   }

   /** Fits the shown name to the current width. */
   public void refresh() {
      this.word = null;
      if(this.card != null && this.card.getName() != null) {
         String name = this.card.getName();
         // One character is allowed per 16 px after 4 px of border, never fewer than one: a width
         // of 70 gives (70 - 4) / 16 = 4 characters. word changes only here, so a later width
         // change keeps the old cut until refresh runs.
         int chars = Math.max(1, (this.bounds.width - 4) / 16);
         this.word = name.length() > chars ? name.substring(0, chars) : name;
      }
   }

   @Override
   public void draw(Graphics g) {
      if(this.visible) {
         this.preRender();
         int x = this.bounds.x + this.offsetX;
         int y = this.bounds.y + this.offsetY;
         int w = this.bounds.width;
         int h = this.bounds.height;
         g.fillTranslucentRect(x, y, w, h, 0xA0202430);
         g.setColor(0x909090);
         g.drawRect(x, y, w - 1, h - 1);
         if(this.card != null) {
            g.setColor(TYPE_COLORS[Math.abs(this.card.getType()) % TYPE_COLORS.length]);
            g.fillRect(x + 3, y + 3, w - 6, h - 6);
            if(this.word != null) {
               app.game.Gfx.drawString(g, this.textFont(), 0, this.word, x + w / 2, y + h / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF, 0);
            }

            if(this.card.getCount() > 1) {
               app.game.Gfx.drawString(g, this.textFont(), 0, String.valueOf(this.card.getCount()), x + w - 3, y + h - 2, Graphics.RIGHT | Graphics.BOTTOM, 0xFFFF00, 0);
            }
         }

         this.drawSource(g);
         this.postRender();
      }
   }
}
