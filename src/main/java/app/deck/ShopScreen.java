/*
 * Builds a shop menu of fixed widgets in one slot group and turns each tap into a screen switch, a
 * GameMain flag change or a popup. handleInput tests the widgets in a fixed order and acts on the
 * first one whose onTouch is true while the action is 1. render draws the base screen, then the
 * static banner and title that init created.
 */
package app.deck;

import app.game.GameMain;
import platform.graphics.Graphics;
import app.game.res.Palette;
import android.pay.PayHandler;

import com.ui.overlay.Follower;
import com.ui.overlay.MapTile;
import com.ui.overlay.SlotGroup;
import com.ui.overlay.Sprite;

public final class ShopScreen extends BaseScreen {
   /**
    * Static, and recreated on every init. render draws both after the base screen, so init must
    * run first, which the constructor does.
    */
   public static Follower shopBanner;
   public static Sprite shopTitle;
   MapTile buyGemsButton;
   MapTile buyVipButton;
   MapTile buyBundleButton;
   MapTile buyStarterButton;
   MapTile buyUpgradeButton;
   MapTile buyRestoreButton;
   MapTile buyLevelButton;
   MapTile buyDiamondButton;
   MapTile buyChestButton;
   MapTile backButton;
   /**
    * The instance returned by the group's add. It is placed in the grid and also tested directly
    * in handleInput, where a tap opens screen 41.
    */
   Follower upgradeFrame;

   public ShopScreen() {
      this.init();
   }

   @Override
   public final void init() {
      super.init();
      this.slotGroups = new SlotGroup[1];
      this.slotGroups[0] = new SlotGroup(0, 1, 1, 13);
      this.slotGroups[0].add(new Follower(46, 1));
      this.slotGroups[0].add(new Follower(47, 1));
      this.slotGroups[0].add(new Follower(48, 1));
      this.upgradeFrame = (Follower)this.slotGroups[0].add(new Follower(52, 3));
      this.buyGemsButton = (MapTile)this.slotGroups[0].add(new MapTile(46, 2, '\0'));
      this.buyGemsButton.setClickSound(Palette.BUTTON);
      this.buyVipButton = (MapTile)this.slotGroups[0].add(new MapTile(46, 3, '\0'));
      this.buyVipButton.setClickSound(Palette.BUTTON);
      this.buyBundleButton = (MapTile)this.slotGroups[0].add(new MapTile(46, 4, '\0'));
      this.buyBundleButton.setClickSound(Palette.BUTTON);
      this.buyStarterButton = (MapTile)this.slotGroups[0].add(new MapTile(47, 2, '\0'));
      this.buyStarterButton.setClickSound(Palette.BUTTON);
      this.buyUpgradeButton = (MapTile)this.slotGroups[0].add(new MapTile(46, 6, '\0'));
      this.buyUpgradeButton.setClickSound(Palette.BUTTON);
      this.buyRestoreButton = (MapTile)this.slotGroups[0].add(new MapTile(46, 5, '\0'));
      this.buyRestoreButton.setClickSound(Palette.BUTTON);
      this.buyLevelButton = (MapTile)this.slotGroups[0].add(new MapTile(47, 3, '\0'));
      this.buyLevelButton.setClickSound(Palette.BUTTON);
      this.buyDiamondButton = (MapTile)this.slotGroups[0].add(new MapTile(47, 4, '\0'));
      this.buyDiamondButton.setClickSound(Palette.BUTTON);
      this.buyChestButton = (MapTile)this.slotGroups[0].add(new MapTile(47, 5, '\0'));
      this.buyChestButton.setClickSound(Palette.BUTTON);
      // The back button goes in with insert, while every other widget here uses add.
      this.backButton = (MapTile)this.slotGroups[0].insert(new MapTile(1, 15, '\0'));
      this.backButton.setClickSound(Palette.BUTTON);
      this.slotGroups[0].layout();
      // Focus starts on the first grid cell, which exists only after layout().
      this.selected = this.slotGroups[0].cells[0][0];
      shopTitle = new Sprite(46, 8);
      // Only the title's y is overridden, to 51.
      shopTitle.bounds.setY(51);
      // Shows GameMain.payPoints as it stands when init runs. Later changes appear only after
      // init runs again.
      shopTitle.setText(new StringBuilder(String.valueOf(GameMain.payPoints)).toString());
      shopBanner = new Follower(46, 7);
      shopBanner.setVisible(true);
   }

   @Override
   public final void handleInput(int x, int y, byte action) {
      // Each test is onTouch && action == 1. A widget whose onTouch is true for another action
      // therefore does not end the chain, and later widgets are still tested with the same touch.
      if (this.backButton.onTouch(x, y, action) && action == 1) {
         GameMain.setScreen(101);
      } else if (this.upgradeFrame.onTouch(x, y, action) && action == 1) {
         GameMain.setScreen(41);
      } else if (this.buyGemsButton.onTouch(x, y, action) && action == 1) {
         GameMain.setScreen(38);
      } else if (this.buyVipButton.onTouch(x, y, action) && action == 1) {
         GameMain.vipOpen = false;
         GameMain.vipPending = false;
         PayHandler payHandler = GameMain.payHandler;
      } else if (this.buyBundleButton.onTouch(x, y, action) && action == 1) {
         // With the bundle owned, bundleActive is set only when player.stats[19] is at least 60.
         // GameMain.player must not be null on this path.
         if (GameMain.bundleOwned) {
            if (GameMain.player.stats[19] < 60) {
               PayHandler payHandler = GameMain.payHandler;
            } else {
               GameMain.bundleActive = true;
               PayHandler payHandler = GameMain.payHandler;
            }
         } else {
            PayHandler payHandler = GameMain.payHandler;
         }
      } else if (this.buyStarterButton.onTouch(x, y, action) && action == 1) {
         // starterActive is cleared when it is set. Nothing in this class sets it.
         if (!GameMain.starterActive) {
            PayHandler payHandler = GameMain.payHandler;
         } else {
            GameMain.starterActive = false;
            PayHandler payHandler = GameMain.payHandler;
         }
      } else if (this.buyUpgradeButton.onTouch(x, y, action) && action == 1) {
         // Only raises upgradeRequested. The screen stays the same.
         GameMain.upgradeRequested = true;
      } else if (this.buyRestoreButton.onTouch(x, y, action) && action == 1) {
         // An owned bundle clears bundleActive. Otherwise a fixed popup text is shown, the same
         // text the chest button uses.
         if (GameMain.bundleOwned) {
            GameMain.bundleActive = false;
            PayHandler payHandler = GameMain.payHandler;
         } else {
            GameMain.showPopup("\u5df2\u8d2d\u4e70\u8fc7,\u65e0\u9700\u518d\u6b21\u8d2d\u4e70");
         }
      } else if (this.buyLevelButton.onTouch(x, y, action) && action == 1) {
         PayHandler payHandler = GameMain.payHandler;
      } else if (this.buyDiamondButton.onTouch(x, y, action) && action == 1) {
         GameMain.setScreen(40);
      } else if (this.buyChestButton.onTouch(x, y, action) && action == 1) {
         // The shared popup appears only once restoreDone is true.
         if (!GameMain.restoreDone) {
            PayHandler payHandler = GameMain.payHandler;
         } else {
            GameMain.showPopup("\u5df2\u8d2d\u4e70\u8fc7,\u65e0\u9700\u518d\u6b21\u8d2d\u4e70");
         }
      }

   }

   @Override
   public final void render(Graphics graphics) {
      super.render(graphics);
      shopBanner.draw(graphics);
      shopTitle.draw(graphics);
   }
}
