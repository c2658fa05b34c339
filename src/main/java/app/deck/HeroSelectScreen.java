/*
 * Shows four hero cards in a 2x2 grid, a fixed class text, a description sprite, and a preview
 * sprite that cycles through six frames. Each hero's card id comes from a CardData row, and the
 * hero's first five card links become the items refreshSlotItems applies to the preview. Moving
 * the cursor updates the description and the preview for the hero now selected. Input 16384 calls
 * CountdownScreen.enterSlot with the slot index that screen stored, and 8192 switches to screen
 * 16.
 */
package app.deck;

import app.game.GameData;
import app.game.GameMain;
import platform.graphics.Graphics;
import app.game.input.Input;

import com.game.card.Card;
import com.game.cards.CardData;
import com.ui.overlay.CardSlot;
import com.ui.overlay.Follower;
import com.ui.overlay.SlotGroup;
import com.ui.overlay.Sprite;
import com.ui.theme.Theme;

public final class HeroSelectScreen extends BaseScreen {
   public CardSlot[] heroSlots;
   public Follower heroFrame;
   /**
    * slotItemIds[hero] holds the first five cardLinks entries of that hero's card, in order.
    */
   public short[][] slotItemIds;
   public String[] slotLabels;
   public Sprite heroDescription;
   /**
    * Index into frameIds. render advances it and wraps it back to 0 after the last entry.
    */
   public int frameIndex = 0;
   /**
    * One card model per hero, shown by the matching CardSlot in heroSlots.
    */
   public Card[] slotModels = new Card[4];
   /**
    * Frames the preview shows in turn. With six entries, frameIndex runs 0 to 5 and then restarts.
    */
   public int[] frameIds = new int[]{8, 9, 10, 21, 22, 23};

   public HeroSelectScreen() {
      this.init();
   }

   /**
    * All items set the icon on the same sprite, so the last item of the row wins. Each item id
    * indexes statTable and cardLinks, and its column-11 link indexes ids.
    */
   private void refreshSlotItems(int heroIndex) {
      for(int item = 0; item < this.slotItemIds[heroIndex].length; ++item) {
         short stat = CardData.statTable[this.slotItemIds[heroIndex][item]][4];
         short link = CardData.cardLinks[this.slotItemIds[heroIndex][item]][11];
         this.heroFrame.sprite.setLook(CardData.ids[link][1], stat);
      }

   }

   @Override
   public final void init() {
      // The animation is loaded only when animationSets has no entry 26.
      if (GameData.animationSets[26] == null) {
         GameMain.animIds = new int[1];
         GameMain.animIds[0] = 26;
         Theme.loadAnimation("animation.bin", GameMain.animIds, GameData.animationSets, GameData.animationTables);
      }

      this.slotItemIds = new short[4][5];
      this.slotLabels = new String[4];

      for(int hero = 0; hero < this.slotItemIds.length; ++hero) {
         // Heroes are ids rows 21 to 24, and column 1 holds each card id.
         short cardId = CardData.ids[hero + 21][1];
         this.slotModels[hero] = Card.create((byte)0, cardId);
         // The card's two cardInfo strings, joined by "|-|".
         this.slotLabels[hero] = CardData.cardInfo[cardId][0] + "|-|" + CardData.cardInfo[cardId][1];

         for(int item = 0; item < this.slotItemIds[hero].length; ++item) {
            this.slotItemIds[hero][item] = CardData.cardLinks[cardId][item];
         }
      }

      super.init();
      this.heroSlots = new CardSlot[4];
      this.slotGroups = new SlotGroup[1];
      this.slotGroups[0] = new SlotGroup(0, 2, 2, 10);
      this.slotGroups[0].add(new Follower(21, 1));
      Sprite classInfo = (Sprite)this.slotGroups[0].add(new Sprite(21, 4, "\u62e5\u6709\u5de8\u5927\u7684\u4f53\u578b\u548c\u60ca\u4eba\u7684\u529b\u91cf,|\u53ef\u4ee5\u4f7f\u7528\u5927\u5251,\u9524\u5b50\u548c\u65a7\u5b50\u7b49\u666e\u901a\u6218\u58eb\u96be\u4ee5\u6325\u52a8\u7684\u91cd\u578b\u6b66\u5668.|\u6012\u6c14\u662f\u91ce\u86ee\u4eba\u7684\u529b\u91cf\u6765\u6e90,\u53d7\u5230\u4f24\u5bb3\u8d8a\u591a\u6012\u6c14\u589e\u957f\u7684\u8d8a\u5feb,|\u4e0d\u65ad\u7684\u653b\u51fb\u4e5f\u53ef\u8fc5\u901f\u63d0\u9ad8\u6012\u6c14."));
      classInfo.wrapText();
      classInfo.sizeToText();
      classInfo.refreshText();
      this.heroDescription = (Sprite)this.slotGroups[0].add(new Sprite(21, 6));
      this.heroSlots[0] = (CardSlot)this.slotGroups[0].place(new CardSlot(21, 5, this.slotModels[0]), 0, 0);
      this.heroSlots[1] = (CardSlot)this.slotGroups[0].place(new CardSlot(21, 5, this.slotModels[1]), 0, 1);
      // lay the 2x2 grid out relative to the first slot
      this.heroSlots[1].bounds.set(this.heroSlots[0].bounds.getX() + this.heroSlots[0].bounds.getWidth() + 22, this.heroSlots[0].bounds.getY(), this.heroSlots[0].bounds.getWidth(), this.heroSlots[0].bounds.getHeight());
      this.heroSlots[2] = (CardSlot)this.slotGroups[0].place(new CardSlot(21, 5, this.slotModels[2]), 1, 0);
      // Neighbouring slots are 22 units apart horizontally and 21 vertically. For example, with
      // slot 0 at (10, 20) and size 40x50, slot 3 lands at (10+40+22, 20+50+21) = (72, 91).
      this.heroSlots[2].bounds.set(this.heroSlots[0].bounds.getX(), this.heroSlots[0].bounds.getY() + this.heroSlots[0].bounds.getHeight() + 21, this.heroSlots[0].bounds.getWidth(), this.heroSlots[0].bounds.getHeight());
      this.heroSlots[3] = (CardSlot)this.slotGroups[0].place(new CardSlot(21, 5, this.slotModels[3]), 1, 1);
      this.heroSlots[3].bounds.set(this.heroSlots[0].bounds.getX() + this.heroSlots[0].bounds.getWidth() + 22, this.heroSlots[0].bounds.getY() + this.heroSlots[0].bounds.getHeight() + 21, this.heroSlots[0].bounds.getWidth(), this.heroSlots[0].bounds.getHeight());
      this.heroSlots[0].refresh();
      this.heroSlots[1].refresh();
      this.heroSlots[2].refresh();
      this.heroSlots[3].refresh();
      this.heroFrame = new Follower(0, 3, 23, 5);
      this.heroFrame.anchor = Graphics.HCENTER | Graphics.BOTTOM;
      // The preview starts in state 8, on frameIds[0], which is frame 8.
      this.heroFrame.setState(8);
      this.heroFrame.sprite.setFrame(this.frameIds[this.frameIndex]);
      // Focus comes from cell [0][0] after layout(). Hero 0's items and description are then shown
      // so the preview matches that focus.
      this.slotGroups[0].layout();
      this.selected = this.slotGroups[0].cells[0][0];
      this.refreshPreview();
      this.refreshSlotItems(0);
      this.heroDescription.setText(((CardSlot)this.selected).getCard().getDescription());
   }

   @Override
   public final void render(Graphics graphics) {
      super.render(graphics);
      this.heroFrame.draw(graphics);
      // When the sprite raises flag 4, its timer, delay and flags are reset and the next frame is
      // set. For example, frameIndex 5 (frame 23) wraps to 0 (frame 8).
      if (this.heroFrame.sprite.hasFlag(4)) {
         this.heroFrame.sprite.setTimer(15);
         this.heroFrame.sprite.setDelay(8);
         this.heroFrame.sprite.setFlags(0);
         ++this.frameIndex;
         if (this.frameIndex >= this.frameIds.length) {
            this.frameIndex = 0;
         }

         this.heroFrame.sprite.setFrame(this.frameIds[this.frameIndex]);
      }

      GameRenderer.overlay.render(graphics);
      this.drawUi(graphics);
   }

   @Override
   public final void dispose() {
      this.refreshPreview();
      super.dispose();
      // heroFrame, slotLabels and slotItemIds are cleared here, so render, update and
      // refreshSlotItems must not run after dispose.
      this.heroFrame.dispose();
      this.heroFrame = null;
      this.slotLabels = null;
      this.slotItemIds = null;
   }

   @Override
   public final void update() {
      int heroIndex = 3;
      // A press of 8192 leaves before super.update runs, so that press moves no cursor.
      if (Input.isPressed(8192)) {
         this.refreshPreview();
         GameMain.setScreen(16);
      } else {
         super.update();
         if (Input.isPressed(16384)) {
            CountdownScreen.enterSlot(CountdownScreen.selectedSlot);
         } else {
            // A selection outside the four hero slots falls back to hero 0.
            if (this.selected == this.heroSlots[0]) {
               heroIndex = 0;
            } else if (this.selected == this.heroSlots[1]) {
               heroIndex = 1;
            } else if (this.selected == this.heroSlots[2]) {
               heroIndex = 2;
            } else if (this.selected == this.heroSlots[3]) {
               heroIndex = 3;
            } else {
               heroIndex = 0;
            }

            // Inputs 1, 2, 4 and 8 refresh the preview after super.update may have moved the
            // selection. The cast needs the selection to be a CardSlot.
            if (Input.isPressed(1) || Input.isPressed(2) || Input.isPressed(4) || Input.isPressed(8)) {
               this.heroDescription.setText(((CardSlot)this.selected).getCard().getDescription());
               this.refreshSlotItems(heroIndex);
            }
         }
      }

   }
}
