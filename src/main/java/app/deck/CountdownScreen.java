/*
 * Builds a two-slot save menu. The constructor reads each saved slot's record from EventLog, fills
 * that slot's count, time and extra labels, and chooses which buttons the slot gets. handleInput
 * sends a tap on a slot's main button to enterSlot when the slot is empty, or to a yes/no dialog
 * when it holds a save; the alt button goes to enterSlotPractice. enterSlot works in two passes:
 * from any state other than 15 it only stores the slot and switches to screen 15, and when called
 * again in state 15 it resets game data and opens screen 3. The item ids and slot widgets are
 * static, so each construction overwrites them, and render reads the item ids to choose the
 * preview sprite's look.
 */
package app.deck;

import app.game.GameData;
import app.game.ErrorLogger;
import app.game.GameMain;
import app.game.Strings;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import app.log.EventLog;
import app.game.res.Palette;
import app.game.actor.PlayerData;
import app.screen.CancelDialogListener;
import app.screen.ExtrasMenuScreen;
import app.text.TextIds;

import com.game.cards.CardData;
import com.ui.overlay.Bounds;
import com.ui.overlay.MessageDialog;
import com.ui.overlay.Follower;
import com.ui.overlay.Layout;
import com.ui.overlay.MapTile;
import com.ui.overlay.SlotGroup;
import com.ui.overlay.TextLabel;
import com.ui.overlay.WidgetGroup;
import com.ui.theme.Theme;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class CountdownScreen extends BaseScreen {
   /**
    * Item ids read from slot one's record. Because they are static, they keep values from an
    * earlier load when a later construction finds slot one unsaved.
    */
   public static int slotOneItem1;
   public static int slotOneItem2;
   public static int slotOneItem3;
   public static int slotOneItem4;
   public static int slotOneItem5;
   /**
    * Slot two's item ids are read in the same order as slot one's. render skips an entry only when
    * it equals -1.
    */
   public static int slotTwoItem1;
   public static int slotTwoItem2;
   public static int slotTwoItem3;
   public static int slotTwoItem4;
   public static int slotTwoItem5;
   /**
    * Static slot widgets, recreated by every constructor call and added to leftMenu or rightMenu.
    */
   static Follower slotOneFrame;
   static Follower slotTwoFrame;
   static Follower slotOneBox;
   static Follower slotTwoBox;
   static TextLabel slotOneCountLabel;
   static TextLabel slotTwoCountLabel;
   static TextLabel slotOneTimeLabel;
   static TextLabel slotTwoTimeLabel;
   static TextLabel slotOneExtraLabel;
   static TextLabel slotTwoExtraLabel;
   /**
    * The alt buttons are created only when the matching slot is saved, which is why handleInput
    * tests them for null.
    */
   static MapTile slotOneButton;
   static MapTile slotOneAltButton;
   static MapTile slotTwoButton;
   static MapTile slotTwoAltButton;
   /**
    * Holds the slot index from the last enterSlot, enterSlotPractice or showChoiceDialog call. The
    * constructor resets it to 0, and HeroSelectScreen later passes it back to enterSlot.
    */
   public static int selectedSlot = 0;
   public static Bounds emptyBounds = new Bounds(0, 0, 0, 0);
   /**
    * Entry 0 is for slot one and entry 1 for slot two. render shows a slot's panel only while its
    * entry is true.
    */
   boolean[] slotUnlocked = new boolean[2];
   MapTile backButton;
   public int difficulty;
   public Follower slotOnePanel;
   public Follower slotTwoPanel;
   /**
    * Each group holds one slot's column of widgets. update advances the group and render draws it.
    */
   WidgetGroup leftMenu;
   WidgetGroup rightMenu;

   public CountdownScreen(byte difficulty) {
      selectedSlot = 0;
      this.backButton = new MapTile(1, 15, '\0');
      this.backButton.setClickSound(Palette.BUTTON);
      // The animation is loaded only when animationSets has no entry 23, so later screens reuse the
      // cached one.
      if (GameData.animationSets[23] == null) {
         GameMain.animIds = new int[1];
         GameMain.animIds[0] = 23;
         Theme.loadAnimation("animation.bin", GameMain.animIds, GameData.animationSets, GameData.animationTables);
      }

      this.difficulty = difficulty;
      // slotGroups is assigned after super.init(), so this single group replaces any group the
      // base init left there.
      super.init();
      this.slotGroups = new SlotGroup[1];
      this.slotGroups[0] = new SlotGroup(0, 1, 2, 12);
      slotOneFrame = new Follower(17, 2);
      slotOneFrame.setClickSound(Palette.BUTTON);
      slotTwoFrame = new Follower(18, 2);
      slotTwoFrame.setClickSound(Palette.BUTTON);
      slotOneBox = new Follower(17, 4);
      slotTwoBox = new Follower(18, 3);
      slotOneBox.setState(1);
      slotTwoBox.setState(1);
      slotOneCountLabel = new TextLabel(17, 6, GameMain.labelFont, 1);
      slotTwoCountLabel = new TextLabel(18, 4, GameMain.labelFont, 1);
      slotOneTimeLabel = new TextLabel(17, 8, GameMain.labelFont, 1);
      slotTwoTimeLabel = new TextLabel(18, 5, GameMain.labelFont, 1);
      slotOneExtraLabel = new TextLabel(17, 10, GameMain.labelFont, 1);
      slotTwoExtraLabel = new TextLabel(18, 6, GameMain.labelFont, 1);
      this.slotGroups[0].layout();
      // Focus is taken from the grid only after layout(), at the group's cursor row and column.
      this.selected = this.slotGroups[this.focusGroup].cells[this.slotGroups[this.focusGroup].focusRow][this.slotGroups[this.focusGroup].focusCol];
      // The preview panels take the Layout entries of slotOneBox (17, 4) and slotTwoBox (18, 3),
      // so each sprite sits on its slot's box, anchored at bottom centre.
      this.slotOnePanel = new Follower(17, 4, 23, 5);
      this.slotOnePanel.anchor = Graphics.HCENTER | Graphics.BOTTOM;
      this.slotOnePanel.sprite.setFrame(5);
      this.slotOnePanel.bounds.set(Layout.get(17, 4));
      this.slotTwoPanel = new Follower(18, 3, 23, 5);
      this.slotTwoPanel.anchor = Graphics.HCENTER | Graphics.BOTTOM;
      this.slotTwoPanel.sprite.setFrame(5);
      this.slotTwoPanel.bounds.set(Layout.get(18, 3));

      for(int index = 0; index < this.slotUnlocked.length; ++index) {
         this.slotUnlocked[index] = false;
      }

      // The loaded array must have at least two entries, because slots 0 and 1 are written below
      // and read in render.
      this.slotUnlocked = EventLog.loadUnlocked();
      if (EventLog.slotSaved[0]) {
         this.slotUnlocked[0] = true;
         // Record layout, as big-endian ints: count, extra, seconds, then the five entries for
         // slotOneItem1 to slotOneItem5. Extra comes before seconds even though the labels show it
         // last.
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(EventLog.slotData[0]));
         // If a read throws, these stay at 0. Values read before the failure are kept, and any
         // item field not reached keeps its earlier value.
         int count = 0;
         int seconds = 0;
         int extra = 0;

         try {
            count = stream.readInt();
            extra = stream.readInt();
            seconds = stream.readInt();
            slotOneItem1 = stream.readInt();
            slotOneItem2 = stream.readInt();
            slotOneItem3 = stream.readInt();
            slotOneItem4 = stream.readInt();
            slotOneItem5 = stream.readInt();
            stream.close();
         } catch (Exception ex) {
            // The failure is only logged. The labels below are still filled from whatever was
            // read.
            ErrorLogger.log(ex.toString());
         }

         // stored time is in seconds, shown as h:m:s
         int hours = seconds / 3600;
         int minutes = (seconds - hours * 3600) / 60;
         slotOneCountLabel.setText(String.valueOf(count));
         slotOneTimeLabel.setText(hours + ":" + minutes + ":" + (seconds - hours * 3600 - minutes * 60));
         slotOneExtraLabel.setText("" + extra);
         // The box is made visible only here, for a saved slot.
         slotOneBox.setVisible(true);
      }

      if (EventLog.slotSaved[1]) {
         this.slotUnlocked[1] = true;
         // Same layout as slot one, but the five entries go into slotTwoItem1 to slotTwoItem5.
         DataInputStream stream = new DataInputStream(new ByteArrayInputStream(EventLog.slotData[1]));
         int count = 0;
         int extra = 0;
         int seconds = 0;

         try {
            count = stream.readInt();
            extra = stream.readInt();
            seconds = stream.readInt();
            slotTwoItem1 = stream.readInt();
            slotTwoItem2 = stream.readInt();
            slotTwoItem3 = stream.readInt();
            slotTwoItem4 = stream.readInt();
            slotTwoItem5 = stream.readInt();
            stream.close();
         } catch (Exception ex) {
            ErrorLogger.log(ex.toString());
         }

         // Slot two uses the same split as slot one. For example, 59 seconds shows as 0:0:59.
         int hours = seconds / 3600;
         int minutes = (seconds - hours * 3600) / 60;
         slotTwoCountLabel.setText(String.valueOf(count));
         slotTwoTimeLabel.setText(hours + ":" + minutes + ":" + (seconds - hours * 3600 - minutes * 60));
         slotTwoExtraLabel.setText("" + extra);
         slotTwoBox.setVisible(true);
      }

      // Both columns are built in the same order: frame, box, three labels, panel, and then the
      // buttons chosen by the saved-state checks below.
      this.leftMenu = new WidgetGroup(1);
      this.leftMenu.add(slotOneFrame);
      this.leftMenu.add(slotOneBox);
      this.leftMenu.add(slotOneCountLabel);
      this.leftMenu.add(slotOneTimeLabel);
      this.leftMenu.add(slotOneExtraLabel);
      this.leftMenu.add(this.slotOnePanel);
      this.rightMenu = new WidgetGroup(1);
      this.rightMenu.add(slotTwoFrame);
      this.rightMenu.add(slotTwoBox);
      this.rightMenu.add(slotTwoCountLabel);
      this.rightMenu.add(slotTwoTimeLabel);
      this.rightMenu.add(slotTwoExtraLabel);
      this.rightMenu.add(this.slotTwoPanel);
      // A saved slot gets a main button (17, 12) and an alt button (17, 14). An empty slot gets
      // only a main button from a different layout entry (17, 16), and slotOneAltButton is not
      // assigned.
      if (EventLog.slotSaved[0]) {
         slotOneButton = new MapTile(17, 12, '\0');
         slotOneAltButton = new MapTile(17, 14, '\0');
         slotOneButton.setClickSound(Palette.BUTTON);
         slotOneAltButton.setClickSound(Palette.BUTTON);
         this.leftMenu.add(slotOneButton);
         this.leftMenu.add(slotOneAltButton);
      } else {
         slotOneButton = new MapTile(17, 16, '\0');
         slotOneButton.setClickSound(Palette.BUTTON);
         this.leftMenu.add(slotOneButton);
      }

      // Slot two follows the same rule, with layout entries (18, 7) and (18, 8) when saved and
      // (18, 9) when empty.
      if (EventLog.slotSaved[1]) {
         slotTwoButton = new MapTile(18, 7, '\0');
         slotTwoAltButton = new MapTile(18, 8, '\0');
         slotTwoButton.setClickSound(Palette.BUTTON);
         slotTwoAltButton.setClickSound(Palette.BUTTON);
         this.rightMenu.add(slotTwoButton);
         this.rightMenu.add(slotTwoAltButton);
      } else {
         slotTwoButton = new MapTile(18, 9, '\0');
         slotTwoButton.setClickSound(Palette.BUTTON);
         this.rightMenu.add(slotTwoButton);
      }

      // Layout runs only after every widget, buttons included, has been added. The first argument
      // is the screen width, and the group's current y, width and height are passed back in.
      this.leftMenu.layout((short)GameCanvas.WIDTH, this.leftMenu.bounds.getY(), this.leftMenu.bounds.getWidth(), this.leftMenu.bounds.getHeight(), 5);
      this.rightMenu.layout((short)GameCanvas.WIDTH, this.rightMenu.bounds.getY(), this.rightMenu.bounds.getWidth(), this.rightMenu.bounds.getHeight(), 5);
      GameMain.backdrop.setClickSound(Palette.MENU);
   }

   /**
    * Starts a fresh run in the slot. selectedSlot is set before EventLog.beginSlot, and player
    * data is flushed and reset only when a player exists. The level goes to 0, missions are reset
    * and loadMode becomes 0 before switching to screen 3.
    * From the save slots it first opens the hero select (screen 15), whose confirm calls it again,
    * so that going back from there leaves the slot as it was.
    */
   public static void enterSlot(int slot) {
      if (GameMain.state != 15) {
         selectedSlot = slot;
         GameMain.setScreen(15);
         return;
      }

      GameMain.resetGameFlags();
      GameMain.clearQuickSlots();
      selectedSlot = slot;
      if (GameMain.player != null) {
         PlayerData.flush();
         PlayerData.reset();
      }

      GameMain.goldMarkA = 38;
      GameMain.goldMarkB = 99;
      CardData.resetCards();
      // beginSlot receives the slot index stored just above, so selectedSlot and the event log
      // refer to the same slot.
      EventLog.beginSlot(selectedSlot);
      GameMain.currentLevel = 0;
      GameMain.resetMissions();
      GameMain.loadMode = 0;
      GameMain.setScreen(3);
   }

   /**
    * Unlike enterSlot, this keeps quick slots, player stats, target position, level and missions.
    * It calls continueSlot and sets loadMode to 1.
    */
   private static void enterSlotPractice(int slot) {
      GameMain.resetGameFlags();
      selectedSlot = slot;
      if (GameMain.player != null) {
         PlayerData.flush();
      }

      // Cards are reset before continueSlot, the same order enterSlot uses before beginSlot.
      CardData.resetCards();
      EventLog.continueSlot(selectedSlot);
      GameMain.loadMode = 1;
      GameMain.setScreen(3);
   }

   /**
    * selectedSlot is stored before the dialog opens, because the dialog itself carries no slot
    * index. Yes goes to ConfirmHandler and No goes to CancelDialogListener.
    */
   private static void showChoiceDialog(int slot) {
      selectedSlot = slot;
      MessageDialog dialog = new MessageDialog();
      dialog.setMessage(Strings.get(TextIds.promptSlot) + "?");
      dialog.addButton(Strings.get(TextIds.labelYes), 0, new ConfirmHandler());
      dialog.addButton(Strings.get(TextIds.labelNo), 2, new CancelDialogListener());
      dialog.show();
   }

   /**
    * Widgets are tested in a fixed order, and the first whose onTouch returns true ends the chain,
    * whatever the action. Only action 1 triggers anything. The back button opens screen 2, and a
    * main button opens the dialog only when its slot is saved.
    */
   @Override
   public final void handleInput(int x, int y, byte action) {
      if (slotOneButton != null && slotOneButton.onTouch(x, y, action)) {
         if (action == 1) {
            if (!EventLog.slotSaved[0]) {
               enterSlot(0);
            } else {
               showChoiceDialog(0);
            }
         }
      } else if (slotTwoButton != null && slotTwoButton.onTouch(x, y, action)) {
         if (action == 1) {
            if (!EventLog.slotSaved[1]) {
               enterSlot(1);
            } else {
               showChoiceDialog(1);
            }
         }
      } else if (this.backButton.onTouch(x, y, action)) {
         if (action == 1) {
            GameMain.setScreen(2);
         }
      } else if (slotOneAltButton != null && slotOneAltButton.onTouch(x, y, action)) {
         if (action == 1) {
            if (!EventLog.slotSaved[0]) {
               enterSlot(0);
            } else {
               enterSlotPractice(0);
            }
         }
      } else if (slotTwoAltButton != null && slotTwoAltButton.onTouch(x, y, action)) {
         if (action == 1) {
            if (!EventLog.slotSaved[1]) {
               enterSlot(1);
            } else {
               enterSlotPractice(1);
            }
         }
      }

   }

   /**
    * The shared backdrop is dimmed with a black fill at alpha 0x7F. The base screen, slot
    * previews, both groups, the UI and the back button are then drawn in that order, each over the
    * one before.
    */
   @Override
   public final void render(Graphics graphics) {
      ExtrasMenuScreen.drawBackdrop(graphics);
      graphics.fillTranslucentRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x7F000000);
      super.render(graphics);
      // Every entry calls setLook on the same sprite, so the last qualifying entry wins. Slot one
      // skips negative item ids. Each item id indexes both cardLinks and statTable and must be in
      // range for both.
      if (this.slotOnePanel != null) {
         if (this.slotUnlocked[0] && this.slotOnePanel != null) {
            if (slotOneItem1 >= 0 && this.slotOnePanel != null) {
               this.slotOnePanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotOneItem1][11]][1], CardData.statTable[slotOneItem1][4]);
            }

            if (slotOneItem2 >= 0 && this.slotOnePanel != null) {
               this.slotOnePanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotOneItem2][11]][1], CardData.statTable[slotOneItem2][4]);
            }

            if (slotOneItem3 >= 0 && this.slotOnePanel != null) {
               this.slotOnePanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotOneItem3][11]][1], CardData.statTable[slotOneItem3][4]);
            }

            if (slotOneItem4 >= 0 && this.slotOnePanel != null) {
               this.slotOnePanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotOneItem4][11]][1], CardData.statTable[slotOneItem4][4]);
            }

            if (slotOneItem5 >= 0 && this.slotOnePanel != null) {
               this.slotOnePanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotOneItem5][11]][1], CardData.statTable[slotOneItem5][4]);
            }
         } else {
            // While slot one is locked, its panel is hidden on every frame.
            this.slotOnePanel.setVisible(false);
         }
      }

      if (this.slotTwoPanel != null) {
         if (this.slotUnlocked[1] && this.slotTwoPanel != null) {
            if (slotTwoItem1 != -1 && this.slotTwoPanel != null) {
               this.slotTwoPanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotTwoItem1][11]][1], CardData.statTable[slotTwoItem1][4]);
            }

            if (slotTwoItem2 != -1 && this.slotTwoPanel != null) {
               this.slotTwoPanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotTwoItem2][11]][1], CardData.statTable[slotTwoItem2][4]);
            }

            if (slotTwoItem3 != -1 && this.slotTwoPanel != null) {
               this.slotTwoPanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotTwoItem3][11]][1], CardData.statTable[slotTwoItem3][4]);
            }

            if (slotTwoItem4 != -1 && this.slotTwoPanel != null) {
               this.slotTwoPanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotTwoItem4][11]][1], CardData.statTable[slotTwoItem4][4]);
            }

            if (slotTwoItem5 != -1 && this.slotTwoPanel != null) {
               this.slotTwoPanel.sprite.setLook(CardData.ids[CardData.cardLinks[slotTwoItem5][11]][1], CardData.statTable[slotTwoItem5][4]);
            }
         } else {
            // While slot two is locked, its panel is hidden the same way.
            this.slotTwoPanel.setVisible(false);
         }
      }

      this.leftMenu.render(graphics);
      this.rightMenu.render(graphics);
      this.drawUi(graphics);
      this.backButton.draw(graphics);
   }

   @Override
   public final void dispose() {
      super.dispose();
   }

   /**
    * Each frame advances both slot columns and the shared particles. All drawing is left to
    * render.
    */
   @Override
   public final void update() {
      this.leftMenu.updateAll();
      this.rightMenu.updateAll();
      ExtrasMenuScreen.updateParticles();
   }
}
