/*
 * Drives the save-slot screen and hero select through a started `Host`, using real taps, keys and
 * Robolectric dialogs. The tests check three things: an empty slot opens the hero select, an
 * occupied slot asks before overwriting, and slot summaries read back from `EventLog`. Each test
 * needs `toSlots` (or `Host.start`) first and `Host.stop` last. The game's state lives in statics
 * on `GameMain`, `GameRenderer`, `EventLog` and `CountdownScreen`, so the assertions read those
 * directly and each test begins from the state a fresh start leaves.
 */
package app.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import app.game.GameMain;
import app.game.Host;
import app.game.actor.PlayerData;
import app.game.save.SaveData;
import app.log.EventLog;
import com.game.card.Card;
import com.game.card.Deck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Save slots (new game, continue, overwrite confirm, back) and the hero select. */
@RunWith(RobolectricTestRunner.class)
public class SlotsAndHeroTest {
    /**
     * Starts the activity and walks it to the save slots, where `GameMain.state` is 16; the caller
     * owns the returned host and must stop it.
     */
    static Host toSlots() throws Exception {
        Host h = Host.start();
        h.toSlots();
        return h;
    }

    /** Opens the game menu and picks its entry below the first downs ones. */
    static void gameMenu(Host h, int downs) throws Exception {
        // Android key codes: 82 is menu and 20 is down; 66 (enter) then picks the highlighted
        // entry, so `downs` 3 selects the fourth entry.
        h.press(82);
        for (int i = 0; i < downs; i++) {
            h.press(20);
        }
        h.press(66);
    }

    /** The game menu's main menu entry, then 开始游戏: the save slots. */
    static void quitToSlots(Host h) throws Exception {
        // The fourth game-menu entry returns to state 2; the taps that follow repeat
        // `Host.toSlots`'s bar and 开始游戏 taps, though only once, with no retry.
        gameMenu(h, 3);
        assertTrue(h.until(() -> GameMain.state == 2, 5000));
        h.waitMs(800);
        h.tap(320, 320);
        h.waitMs(2800);
        h.tap(115, 150);
        // Waiting for the `CountdownScreen` page as well as state 16 keeps later slot taps from
        // landing before the slot page is built.
        assertTrue(h.until(() -> GameMain.state == 16 && GameRenderer.page instanceof CountdownScreen, 5000));
        h.waitMs(1500);
    }

    static AlertDialog dialog(Host h) throws Exception {
        // Showing a dialog is posted to the main looper, so the looper is idled before asking
        // Robolectric for the latest dialog, which is null when none has been shown.
        h.waitMs(300);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Pixels of a screen area, to see whether what is drawn there changed. */
    static int[] area(Host h, int x, int y, int w, int ht) {
        int[] px = new int[w * ht];
        // Stride `w` packs the rectangle row after row, so two calls on the same area give arrays
        // that `Arrays.equals` can compare.
        h.frame().getPixels(px, 0, w, x, y, w, ht);
        return px;
    }

    @Test
    public void newGameGoesThroughHeroSelect() throws Exception {
        Host h = toSlots();
        try {
            // A fresh start has no saved first slot, which is what makes the tap below start at
            // once rather than ask.
            assertFalse(EventLog.slotSaved[0]);
            h.tap(616, 19);
            assertTrue("back goes to the main menu", h.until(() -> GameMain.state == 2, 3000));
            h.tap(115, 150);
            assertTrue(h.until(() -> GameMain.state == 16, 3000));
            h.waitMs(1500);
            h.tap(170, 255);
            // No dialog may appear here, unlike on an occupied slot in the next test.
            assertTrue("an empty slot starts at once", h.until(() -> GameRenderer.page instanceof HeroSelectScreen, 3000));
            assertNull(dialog(h));
            HeroSelectScreen page = (HeroSelectScreen) GameRenderer.page;
            assertSame(page.heroSlots[0], page.selected);
            int[] before = area(h, 330, 200, 290, 100);
            // Down moves the selection from the first hero slot to the third, and right (22) then
            // moves it to the fourth.
            h.press(20);
            h.waitMs(200);
            assertSame(page.heroSlots[2], page.selected);
            assertFalse("the description follows the hero", java.util.Arrays.equals(before, area(h, 330, 200, 290, 100)));
            h.press(22);
            h.waitMs(200);
            assertSame(page.heroSlots[3], page.selected);
            // Key 4 is back; it leaves the hero select for the slots without starting a run.
            h.press(4);
            assertTrue("back key returns to the slots", h.until(() -> GameMain.state == 16 && GameRenderer.page instanceof CountdownScreen, 3000));
            h.waitMs(1500);
            h.newGame();
            assertTrue("confirm loads the run", h.until(() -> GameMain.state == 3, 3000));
            // A new game loads with mode 0 at level 0, whereas continuing a slot uses mode 1.
            assertEquals(0, GameMain.loadMode);
            assertEquals(0, GameMain.currentLevel);
            assertTrue(h.until(() -> GameMain.state == 4, 10000));
        } finally {
            h.stop();
        }
    }

    @Test
    public void savedSlotContinuesOrAsksBeforeOverwrite() throws Exception {
        Host h = toSlots();
        try {
            h.newGame();
            assertTrue(h.until(() -> GameMain.state == 101, 20000));
            h.tap(598, 338);
            assertTrue(h.until(() -> GameMain.state == 4, 3000));
            // The chained assignment sets the hero's `stats[1]` to 77 and keeps 77 in `hp`, for
            // the comparison after the continue.
            int hp = GameMain.player.stats[1] = 77;
            gameMenu(h, 2);
            // The third game-menu entry (two downs) saves the run, which marks slot 0 as saved.
            assertTrue("the game menu saved the run", h.until(() -> EventLog.slotSaved[0], 3000));
            quitToSlots(h);
            assertNotNull(CountdownScreen.slotOneAltButton);
            assertEquals("1", CountdownScreen.slotOneCountLabel.text);
            // Tapping an occupied slot's new-game spot shows a dialog instead of starting; its
            // negative button must leave both the state and the save untouched.
            h.tap(115, 255);
            AlertDialog ask = dialog(h);
            assertTrue(ask.isShowing());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            h.waitMs(500);
            assertEquals(16, GameMain.state);
            assertTrue("no keeps the save", EventLog.slotSaved[0]);
            // Changing the live value to 5 means the later equality with 77 holds only if
            // continuing reloaded the saved player.
            GameMain.player.stats[1] = 5;
            h.tap(235, 255);
            assertTrue("continue loads the run", h.until(() -> GameMain.state == 3, 3000));
            assertEquals(1, GameMain.loadMode);
            assertTrue(h.until(() -> GameMain.state == 101, 15000));
            assertEquals(hp, GameMain.player.stats[1]);
            h.tap(598, 338);
            assertTrue(h.until(() -> GameMain.state == 4, 3000));
            quitToSlots(h);
            h.tap(115, 255);
            dialog(h).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("yes goes to the hero select", h.until(() -> GameRenderer.page instanceof HeroSelectScreen, 3000));
            h.press(4);
            assertTrue(h.until(() -> GameMain.state == 16 && GameRenderer.page instanceof CountdownScreen, 3000));
            assertTrue("back from the hero select keeps the save", EventLog.slotSaved[0]);
            h.waitMs(1500);
            h.tap(115, 255);
            dialog(h).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(h.until(() -> GameRenderer.page instanceof HeroSelectScreen, 3000));
            // Key 23 (centre) confirms the hero; only then is the old save dropped, which the two
            // assertions below check.
            h.press(23);
            assertTrue("its confirm starts afresh", h.until(() -> GameMain.state == 3, 3000));
            assertFalse(EventLog.slotSaved[0]);
            assertNull(SaveData.playerData);
        } finally {
            h.stop();
        }
    }

    @Test
    public void slotRecordsReadBackAsTheSlotsShowThem() throws Exception {
        Host h = Host.start();
        try {
            // This wait is not asserted; the enter press goes out either way and the main-menu
            // wait that follows is asserted instead.
            h.until(() -> GameMain.state == 22, 8000);
            h.press(66);
            assertTrue(h.until(() -> GameMain.state == 2, 5000));
            GameMain.player = new PlayerData();
            GameMain.player.stats[19] = 7;
            GameMain.player.stats[14] = 1234;
            // 3725 seconds is 1 h, 2 min and 5 s, which the slot shows as "1:2:5".
            GameMain.playSeconds = 3725;
            Card weapon = Card.create((byte) 0, (short) 2);
            weapon.flags[7] = 1;
            Deck.cards.clear();
            Deck.cards.put(String.valueOf(weapon.getId()), weapon);
            EventLog.record(0);
            EventLog.record(1);
            // Slot 1 was recorded and slot 0 was begun afresh, so the slot screen built next must
            // show slot 0 unsaved and slot 1's summary.
            EventLog.beginSlot(0);
            CountdownScreen slots = new CountdownScreen((byte) 0);
            assertFalse("a new run drops the slot's summary", EventLog.slotSaved[0]);
            assertTrue(slots.slotUnlocked[0]);
            assertTrue(EventLog.slotSaved[1]);
            assertEquals("7", CountdownScreen.slotTwoCountLabel.text);
            assertEquals("1:2:5", CountdownScreen.slotTwoTimeLabel.text);
            assertEquals("1234", CountdownScreen.slotTwoExtraLabel.text);
            assertEquals(-1, CountdownScreen.slotTwoItem1);
            // The single card in `Deck` was created with 2, and only this item position shows it;
            // the other positions read -1.
            assertEquals(2, CountdownScreen.slotTwoItem2);
            assertEquals(-1, CountdownScreen.slotTwoItem5);
        } finally {
            GameMain.player = null;
            h.stop();
        }
    }
}
