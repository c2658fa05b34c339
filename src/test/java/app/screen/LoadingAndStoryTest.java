/*
 * Checks the new-game flow from the loading screen into play and through the story text. It
 * samples rendered frames from Host and also drives LevelEndScreen directly without an activity.
 * It also checks that both level maps and their actor records load consistently, portals included.
 * The count helper is the pixel classifier all the frame checks share, so its colour thresholds
 * decide what counts as bar, tip text or story text.
 */
package app.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import app.game.GameData;
import app.game.GameMain;
import app.game.Host;
import com.ui.engine.level.LevelData;
import com.ui.overlay.TextFile;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The loading screen and the story text; the level data the loading stages read. */
@RunWith(RobolectricTestRunner.class)
public class LoadingAndStoryTest {
    static Host newGame() throws Exception {
        Host h = Host.start();
        h.toSlots();
        h.newGame();
        return h;
    }

    /** Pixels in the area that pass the test: 0 bright, 1 the bar's yellow, 2 the story's orange. */
    static int count(Bitmap b, int x0, int y0, int x1, int y1, int kind) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                int p = b.getPixel(x, y);
                // Pixels are ARGB ints; shifting and masking with 255 extracts red, green and blue
                // and ignores alpha.
                int r = p >> 16 & 255, g = p >> 8 & 255, bl = p & 255;
                // Bright means a channel sum over 600, so 220,200,190 gives 610 and counts. Yellow
                // needs red over 200, green over 150 and blue under 100. Orange needs only red
                // over 100 and blue under 60.
                if (kind == 0 ? r + g + bl > 600 : kind == 1 ? r > 200 && g > 150 && bl < 100 : r > 100 && bl < 60) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void loadingShowsBarAndTipThenHandsOver() throws Exception {
        Host h = newGame();
        try {
            assertTrue(h.until(() -> GameMain.currentScreen instanceof LoadingScreen, 3000));
            int first = -1;
            int most = 0;
            int tip = 0;
            // Samples a frame every 30 ms while the state stays 3, for at most 10 s. It keeps the
            // first yellow count, the largest, and the largest bright count in the tip area.
            for (long end = System.currentTimeMillis() + 10000; GameMain.state == 3 && System.currentTimeMillis() < end; h.waitMs(30)) {
                Bitmap b = h.frame();
                int bar = count(b, 120, 300, 520, 320, 1);
                first = first < 0 ? bar : first;
                most = Math.max(most, bar);
                tip = Math.max(tip, count(b, 30, 100, 610, 260, 0));
            }
            assertTrue("the tip shows", tip > 50);
            // The bar area is 400 by 20, or 8000 pixels, so its yellow count must grow by more
            // than an eighth of the area.
            assertTrue("the bar grows", most > first + 1000);
            assertTrue(h.until(() -> GameMain.state == 4, 8000));
            assertEquals(0, GameMain.currentLevel);
            assertNotNull(GameMain.mapView);
            // Every animation set listed for level 0 must be loaded once play starts.
            for (short id : GameData.levelAnimations[0]) {
                assertNotNull("animation set " + id, GameData.animationSets[id]);
            }
            // The hero's pixel x must equal the value at index 4 of actorData.
            assertEquals(GameData.actorData[4], GameMain.player.x >> 8);
        } finally {
            h.stop();
        }
    }

    @Test
    public void storyFadesInAndSkipGoesToGame() throws Exception {
        Host h = newGame();
        try {
            assertTrue(h.until(() -> GameMain.currentScreen instanceof LevelEndScreen, 25000));
            // A short wait lets the first story frame draw, so dim is a baseline taken early in
            // the fade.
            h.waitMs(100);
            int dim = count(h.frame(), 15, 160, 625, 200, 2);
            // The orange count in the text band must rise by more than 100 within 5 s.
            assertTrue("text fades in", h.until(() -> count(h.frame(), 15, 160, 625, 200, 2) > dim + 100, 5000));
            h.tap(598, 338);
            // The skip tap must reach state 4 with GameMain itself as the current screen.
            assertTrue("skip", h.until(() -> GameMain.state == 4 && GameMain.currentScreen == GameMain.instance, 3000));
        } finally {
            h.stop();
        }
    }

    @Test
    public void storyShowsEveryLineThenPlays() throws Exception {
        // State 101 must be set first because the loop below stops as soon as update leaves it.
        GameMain.state = 101;
        LevelEndScreen story = new LevelEndScreen();
        story.enter();
        // heroinfo.txt is read as GBK and split on |. Each part must be shown in order and
        // recorded once, after its fade-in has ended.
        String[] text = new TextFile("heroinfo.txt", "GBK").text.split("\\|");
        List<String> shown = new ArrayList<>();
        // The cap of 2000 updates ends the loop if the story never hands over to state 4.
        for (int i = 0; i < 2000 && GameMain.state == 101; i++) {
            story.update();
            if (!story.fadingIn && !shown.contains(story.lines[story.lineIndex])) {
                shown.add(story.lines[story.lineIndex]);
            }
        }
        assertEquals(4, GameMain.state);
        assertArrayEquals(text, shown.toArray());
    }

    @Test
    public void bothLevelsLoadWithPortalsIntoEachOther() {
        for (int level = 0; level < 2; level++) {
            LevelData map = LevelData.create();
            map.load(level);
            // The tile array must hold exactly columns times rows entries, none of them negative.
            assertEquals(map.columns * map.rows, map.tiles.length);
            for (byte t : map.tiles) {
                assertTrue(t >= 0);
            }
            GameData.loadLevel(level);
            // The type of the first actor record must map to type 0.
            assertEquals(0, GameData.actorTypes[GameData.actorData[0]]);
            int portals = 0;
            for (int i = 0; i < GameData.actorCount; i++) {
                short[] a = GameData.actorData;
                int o = GameData.actorOffsets[i];
                // Type 30 is a portal: offset 7 holds the target level, and offsets 8 and 9 hold
                // the respawn x and y in pixels.
                if (GameData.actorTypes[a[o]] == 30) {
                    portals++;
                    assertEquals(1 - level, a[o + 7]);
                    LevelData to = LevelData.create();
                    to.load(a[o + 7]);
                    // Dividing the respawn by tileSize gives the column and row. With a tile size
                    // of 32, for example, 160,320 is column 5, row 10, at index 10*columns+5, and
                    // that tile must be below SOLID.
                    assertTrue("respawn on floor", to.tiles[a[o + 9] / to.tileSize * to.columns + a[o + 8] / to.tileSize] < LevelData.SOLID);
                }
            }
            // Each level has exactly one portal, and it leads to the other level (1 - level).
            assertEquals(1, portals);
        }
    }
}
