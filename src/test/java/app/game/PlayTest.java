/*
 * Plays a new run through `Host`: it moves the hero with the on-screen pad, fights, picks up
 * drops, follows the intro guide, opens the game menu, and dies and revives. `inPlay` starts a
 * host, reaches play through `toPlay` and always stops the host. Positions in `PlayerData` and
 * `Renderable` are fixed point with 8 fraction bits (`<< 8` per pixel). The pixel helpers check
 * what is drawn by counting or averaging frame pixels over rectangles, with the end bounds
 * excluded.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import app.game.actor.PickupActor;
import app.game.actor.PlayerData;
import app.game.actor.Renderable;
import com.engine.item.Bag;
import com.game.cards.CardData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Play, the intro script with its guide and skip, death and revive. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    static void newGame(Host h) throws Exception {
        h.toSlots();
        h.newGame();
    }

    static PlayerData toPlay(Host h) throws Exception {
        newGame(h);
        // State 101 comes after loading; the tap at (600, 340) leads to state 4 with the game view
        // as the current screen, which is where play input works.
        assertTrue(h.until(() -> GameMain.state == 101, 30000));
        h.waitMs(300);
        h.tap(600, 340);
        assertTrue(h.until(() -> GameMain.state == 4 && GameMain.currentScreen == GameMain.instance, 5000));
        return GameMain.player;
    }

    /**
     * The lambda body of a test, given the running host and the player that `toPlay` returned.
     */
    interface Steps {
        void run(Host h, PlayerData p) throws Exception;
    }

    /** Runs the steps in play after a new game, then stops the host. */
    static void inPlay(Steps steps) throws Exception {
        Host h = Host.start();
        try {
            steps.run(h, toPlay(h));
        } finally {
            h.stop();
        }
    }

    /** Pixels of the rectangle whose red, green and blue all pass min. */
    static int bright(Bitmap f, int x0, int y0, int x1, int y1, int min) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = f.getPixel(x, y);
                // Counts a pixel only when all three channels reach `min`, so coloured but unlit
                // areas are left out.
                n += (c >> 16 & 255) >= min && (c >> 8 & 255) >= min && (c & 255) >= min ? 1 : 0;
            }
        }
        return n;
    }

    static int luma(Bitmap f, int x0, int y0, int x1, int y1) {
        int sum = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int c = f.getPixel(x, y);
                sum += (c >> 16 & 255) + (c >> 8 & 255) + (c & 255);
            }
        }
        // The integer average of (r + g + b) / 3 per pixel; a 40x30 rectangle divides by 1200, and
        // a rectangle with no pixels would divide by zero.
        return sum / 3 / ((x1 - x0) * (y1 - y0));
    }

    static void hold(Host h, int dx, int dy) {
        // Presses the move pad and drags it without lifting, so the hero keeps moving until the
        // caller sends `ACTION_UP`.
        h.touch(MotionEvent.ACTION_DOWN, 75, 285);
        h.touch(MotionEvent.ACTION_MOVE, 75 + dx, 285 + dy);
    }

    /** Puts the hero just left of the monster of level record 1. */
    static void meetMonster(PlayerData p) {
        Renderable m = GameMain.getActor(1);
        // 40 << 8 is 40 pixels in fixed point, which places the hero 40 pixels left of the monster
        // on the same row.
        p.x = m.x - (40 << 8);
        p.y = m.y;
    }

    @Test
    public void introScriptShowsItsGuideStepsAndTheSkipKeyEndsIt() throws Exception {
        Host h = Host.start();
        try {
            newGame(h);
            assertTrue(h.until(() -> GameMain.guideActive, 30000));
            assertTrue(GameMain.scriptId >= 0);
            h.waitMs(200);
            int lit = luma(h.frame(), 100, 300, 140, 330);
            // A tap outside the guide's target leaves the step at 0; only the tap at (80, 260)
            // advances it.
            h.tap(300, 100);
            assertEquals(0, GameMain.guideStep);
            h.tap(80, 260);
            assertEquals(1, GameMain.guideStep);
            h.waitMs(200);
            // The area darkens by more than 15 once the guide moves on.
            assertTrue(luma(h.frame(), 100, 300, 140, 330) < lit - 15);
            // More than ten script steps remain, so the skip key (66) has to be what ends the
            // script, not the script running out.
            assertTrue(GameData.scriptLengths[GameMain.scriptId] - GameMain.scriptStep > 10);
            h.press(66);
            assertEquals(-1, GameMain.scriptId);
            assertFalse(GameMain.guideActive);
            assertTrue(h.until(() -> GameMain.state == 101, 2000));
        } finally {
            h.stop();
        }
    }

    @Test
    public void padMovesTheHeroAndTheAttackPadFightsMonstersThatChaseAndHitBack() throws Exception {
        inPlay((h, p) -> {
            int x0 = p.x;
            hold(h, 60, 0);
            // 100 << 8 means the hero has moved over 100 pixels right while the pad was held.
            assertTrue(h.until(() -> p.x > x0 + (100 << 8), 5000));
            h.touch(MotionEvent.ACTION_UP, 135, 285);
            assertTrue(h.until(() -> p.action == 0, 1000));
            int x1 = p.x;
            h.waitMs(300);
            assertEquals(x1, p.x);
            Bitmap f = h.frame();
            // The two pixels match at full health; after health is halved below, they must differ.
            assertEquals(f.getPixel(62, 13), f.getPixel(206, 13));
            int calm = fire(f, p);
            Renderable m = GameMain.getActor(1);
            // This rank is what makes the boss bar show instead of the normal enemy bar during the
            // fight.
            m.rank = 2;
            p.x = m.x - (120 << 8);
            p.y = m.y;
            assertTrue("the monster chases", h.until(() -> Math.abs(m.x - p.x) < 70 << 8, 5000));
            assertTrue("and hits back", h.until(() -> p.stats[1] < p.stats[2], 8000));
            // Set one below `stats[15]`, so the kill should raise `stats[19]` to 2 and put "Lv2"
            // in the banner.
            p.stats[7] = p.stats[15] - 1;
            boolean boss = false;
            for (int i = 0; i < 60 && m.stats[1] > 0; i++) {
                h.tap(575, 295);
                // `boss` is or-ed over every tap, so a single tap where the boss bar is shown
                // without the enemy bar is enough.
                boss |= GameMain.bossHpBar.isVisible() && !GameMain.enemyHpBar.isVisible();
            }
            assertEquals(0, m.stats[1]);
            assertTrue("boss bar", boss);
            assertTrue(GameMain.bestCombo > 0);
            assertEquals(2, p.stats[19]);
            assertTrue(GameMain.bannerLabel.text.contains("Lv2"));
            assertTrue(p.stats[14] > 0);
            // With rage set, fire-coloured pixels over the hero must exceed the count measured
            // before the fight by more than 20.
            PlayerData.rage = 40;
            assertTrue("rage fire", h.until(() -> fire(h.frame(), p) > calm + 20, 5000));
            p.stats[1] = p.stats[2] / 2;
            h.waitMs(200);
            f = h.frame();
            assertNotEquals(f.getPixel(62, 13), f.getPixel(206, 13));
            h.waitMs(2000);
            int gold = p.stats[14];
            int drops = pickups().size();
            // `tryDrop` is called until it leaves `dropDelay` at 20, and the pick-up list must
            // then grow.
            do {
                GameMain.tryDrop(45);
            } while (GameMain.dropDelay != 20);
            assertTrue(h.until(() -> pickups().size() > drops, 3000));
            Renderable drop = pickups().get(0);
            hold(h, 60, 0);
            assertTrue(h.until(() -> !pickups().contains(drop), 5000));
            h.touch(MotionEvent.ACTION_UP, 135, 285);
            // Walking right over the first listed pick-up collects it and adds at least 50 gold.
            assertTrue(p.stats[14] >= gold + 50);
            assertEquals(p.stats[14] + 38, GameMain.goldMarkA);
            assertEquals(4, GameMain.state);
        });
    }

    /** Fire-coloured pixels over the hero. */
    static int fire(Bitmap f, PlayerData p) {
        // `>> 8` turns fixed point into pixels, and subtracting the camera scroll gives screen
        // coordinates; the loops clamp the box to the 640x360 frame.
        int x = (p.x >> 8) - app.game.view.Camera.scrollX;
        int y = (p.y >> 8) - app.game.view.Camera.scrollY;
        int n = 0;
        for (int j = Math.max(0, y - 70); j < Math.min(360, y + 10); j++) {
            for (int i = Math.max(0, x - 30); i < Math.min(640, x + 30); i++) {
                int c = f.getPixel(i, j);
                n += (c >> 16 & 255) > 240 && (c >> 8 & 255) > 150 && (c & 255) < 120 ? 1 : 0;
            }
        }
        return n;
    }

    /** The dropped pick-ups in the actor list, the newest first. */
    static java.util.List<Renderable> pickups() {
        java.util.List<Renderable> list = new java.util.ArrayList<>();
        // Walks the actor list from `firstActorIndex` through `actorNextIndex` until a negative
        // index; only pick-ups with a negative `index` are kept.
        for (int i = GameMain.firstActorIndex; i >= 0; i = GameMain.actorNextIndex[i]) {
            if (GameMain.actorPool[i] instanceof PickupActor && GameMain.actorPool[i].index < 0) {
                list.add(GameMain.actorPool[i]);
            }
        }
        return list;
    }

    @Test
    public void hudShowsQuestTextAndTipsAndTheMenuOpensByButtonOrKey() throws Exception {
        inPlay((h, p) -> {
            // The quest starts at 0 of 3 kills of the first monster name.
            assertTrue(GameMain.questText.text.contains(CardData.monsterNames[0][0] + ":0/3"));
            assertTrue(bright(h.frame(), 444, 4, 590, 70, 230) > 50);
            int calm = bright(h.frame(), 150, 286, 490, 304, 230);
            // Setting play time to 119 s should start the tip scroll, which brightens the tip band
            // by more than 60 pixels.
            GameMain.playSeconds = 119;
            assertTrue(h.until(() -> GameMain.tipScrolling, 3000));
            assertTrue(h.until(() -> bright(h.frame(), 150, 286, 490, 304, 230) > calm + 60, 5000));
            h.tap(612, 118);
            assertTrue(GameMain.gameMenu.isOpen());
            h.waitMs(200);
            assertEquals(0xFF8A5A20, h.frame().getPixel(320, 125));
            h.tap(490, 48);
            assertFalse(GameMain.gameMenu.isOpen());
            // The menu key toggles the game menu, just as the button at (612, 118) opens it and
            // the one at (490, 48) closes it.
            h.press(82);
            assertTrue(GameMain.gameMenu.isOpen());
            h.press(82);
            assertFalse(GameMain.gameMenu.isOpen());
            h.waitMs(200);
            Bitmap f = h.frame();
            assertNotEquals(0xFF8A5A20, f.getPixel(320, 125));
            assertNotEquals("the close button went with the menu", 0xFF7A2A2A, f.getPixel(490, 48));
        });
    }

    @Test
    public void deathRevivesWithTheStoneOrReturnsToTownWithTheExpPenalty() throws Exception {
        inPlay((h, p) -> {
            // `<<` binds tighter than `|`, so the bag key is 0x3000000 with the value shifted 8
            // bits into its low bits.
            String stone = String.valueOf(0x3000000 | CardData.getValue(66) << 8);
            assertTrue(Bag.items.containsKey(stone));
            p.stats[1] = 1;
            meetMonster(p);
            assertTrue(h.until(() -> GameMain.state == 23, 10000));
            // With a stone, the tap at (230, 260) revives in place with over half health and uses
            // up the stone.
            h.tap(230, 260);
            assertTrue(h.until(() -> GameMain.state == 4, 2000));
            assertTrue(p.stats[1] > p.stats[2] / 2);
            assertFalse(Bag.items.containsKey(stone));
            p.stats[1] = 1;
            p.stats[7] = 50;
            meetMonster(p);
            assertTrue(h.until(() -> GameMain.state == 23, 10000));
            h.tap(230, 260);
            h.waitMs(300);
            // A second death without a stone stays in state 23 and shows the missing-item tip
            // instead.
            assertEquals(23, GameMain.state);
            assertEquals(Strings.get(app.text.TextIds.reviveMissing) + "!", GameMain.tipText.text);
            // The tap at (410, 260) returns to town: `stats[7]` drops from 50 to 45, health is
            // full and the hero stands at x 160, still able to move.
            h.tap(410, 260);
            assertTrue(h.until(() -> GameMain.state == 4 && GameMain.currentScreen == GameMain.instance, 15000));
            assertEquals(45, p.stats[7]);
            assertEquals(p.stats[2], p.stats[1]);
            assertEquals(160, p.x >> 8);
            int x0 = p.x;
            hold(h, 60, 0);
            assertTrue(h.until(() -> p.x > x0 + (30 << 8), 3000));
        });
    }
}
