/*
 * Drives the activity through Host taps, key presses and frame captures to check launch, the music
 * prompt, the extras menu, the quit dialog, the external links, credits and the help pages. The
 * helpers on and menu read GameMain's current screen and its input flag, so every wait passes only
 * once a screen is both current and accepting input. run, back and tapButton build on them to
 * reach the menu, return to it, and tap a button only after its slide-in has finished. Sound is
 * checked through the Robolectric shadow of the SoundPool in SoundPlayer's private pool field, and
 * layout is checked by exact pixel reads from frames.
 */
package app.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;

import ads.AdService;
import app.game.GameMain;
import app.game.Gfx;
import app.game.Host;
import app.game.audio.SoundPlayer;
import app.game.res.Palette;
import com.mr.anhei.small.ad.Diablo3_Small_ad;
import com.ui.overlay.MapTile;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, main menu, credits and help pages, driven through the activity. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest
{

    /**
     * Waiting on this stops taps from landing while a screen is current but input is still off.
     */
    private static boolean on(Class<?> screen)
    {
        return screen.isInstance(GameMain.currentScreen) && GameMain.inputEnabled;
    }

    /**
     * Returns null unless the menu is current and taking input, so callers can poll it inside
     * until.
     */
    private static ExtrasMenuScreen menu()
    {
        return on(ExtrasMenuScreen.class) ? (ExtrasMenuScreen) GameMain.currentScreen : null;
    }

    interface Steps
    {
        void run(Host h) throws Exception;
    }

    /** Starts the activity, answers the music prompt (66 yes, 4 no), runs the steps from the menu. */
    private static void run(int answer, Steps steps) throws Exception
    {
        Host h = Host.start();
        try
        {
            assertTrue(h.until(() -> on(SoundPromptScreen.class), 8000));
            h.press(answer);
            assertTrue(h.until(() -> menu() != null, 3000));
            steps.run(h);
        }
        finally
        {
            h.stop();
        }
    }

    /** The back button of the open screen, then the menu again. */
    private static void back(Host h) throws Exception
    {
        // The tap at 616,19 is the open screen's back button.
        h.tap(616, 19);
        assertTrue(h.until(() -> menu() != null, 3000));
    }

    /** Waits on the menu until the button has slid in (after the tap-to-continue bar, if shown), then taps it. */
    private static void tapButton(Host h, Function<ExtrasMenuScreen, MapTile> button) throws Exception
    {
        assertTrue(h.until(() -> menu() != null, 3000));
        // While the music toggle bar is visible the buttons have not slid in, so a tap at 320,320
        // dismisses the bar first.
        if (menu().musicToggle.isVisible())
        {
            h.tap(320, 320);
        }
        // The button must be both visible and arrived, because a control that is still sliding
        // ignores taps.
        assertTrue(h.until(() -> menu() != null && button.apply(menu()).isVisible() && button.apply(menu()).isArrived(), 8000));
        MapTile b = button.apply(menu());
        // Taps the centre of the button's bounds.
        h.tap(b.bounds.getX() + b.bounds.getWidth() / 2, b.bounds.getY() + b.bounds.getHeight() / 2);
    }

    private static boolean played(int id)
    {
        try
        {
            // The pool is private, so reflection reads it. The shadow records which loaded paths
            // were played, and each sound is identified by its cache file sound<id>.wav.
            Field f = SoundPlayer.class.getDeclaredField("pool");
            f.setAccessible(true);
            String path = new File(Diablo3_Small_ad.instance.getCacheDir(), "sound" + id + ".wav").getPath();
            return shadowOf((SoundPool) f.get(GameMain.sound)).wasPathPlayed(path);
        }
        catch (ReflectiveOperationException e)
        {
            // A reflection failure is rethrown as AssertionError so it shows up as a test failure.
            throw new AssertionError(e);
        }
    }

    private static int yellowPixels(Bitmap f)
    {
        int n = 0;
        for (int x = 200; x < 440; x++)
        {
            for (int y = 160; y < 205; y++)
            {
                // The mask keeps the high nibble of red and green and drops blue entirely. A pixel
                // counts when red is F0 to FF and green is E0 to EF, anywhere in the 240 by 45
                // area.
                n += (f.getPixel(x, y) & 0xF0F000) == 0xF0E000 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void launchGoesFromLogoThroughMusicPromptToMenu() throws Exception
    {
        Host h = Host.start();
        try
        {
            // The game view must be the first child of the content view.
            ViewGroup content = h.controller.get().findViewById(android.R.id.content);
            assertSame(GameMain.instance, content.getChildAt(0));
            assertTrue(h.until(() -> on(SoundPromptScreen.class), 8000));
            // The prompt must have been reached with previousScreen set to 17.
            assertEquals(17, GameMain.previousScreen);
            assertTrue("question drawn", h.until(() -> yellowPixels(h.frame()) > 30, 2000));
            h.press(66);
            assertTrue(h.until(() -> menu() != null, 3000));
            assertTrue(GameMain.soundEnabled);
            // A yes answer turns sound on, and the main menu music must play within 2 s.
            assertTrue(h.until(() -> played(Palette.MAIN_MENU), 2000));
        }
        finally
        {
            h.stop();
        }
    }

    @Test
    public void promptAnswerNoTurnsSoundOff() throws Exception
    {
        run(4, h ->
        {
            assertFalse(GameMain.soundEnabled);
            // The 300 ms wait gives the menu time to start its music, so the music not playing is
            // a real result.
            h.waitMs(300);
            assertFalse(played(Palette.MAIN_MENU));
        });
    }

    @Test
    public void menuButtonsSlideInAfterTheBarAndOpenTheirScreens() throws Exception
    {
        // With promptShown already true, the menu still opens with the toggle bar showing and the
        // play button hidden.
        SoundSettings.promptShown = true;
        run(66, h ->
        {
            ExtrasMenuScreen m = menu();
            assertTrue(m.musicToggle.isVisible());
            assertFalse(m.playButton.isVisible());
            // The bar must be drawn (exact colour at 320,305) before the tap; the tap then hides
            // the bar and plays the toggle sound.
            assertTrue(h.until(() -> h.frame().getPixel(320, 305) == 0xFF2A6A4A, 2000));
            h.tap(320, 320);
            assertFalse(m.musicToggle.isVisible());
            assertTrue(played(Palette.TOGGLE));
            assertTrue(h.until(() -> m.quitButton.isVisible() && m.quitButton.isArrived(), 8000));
            Bitmap f = h.frame();
            // Once the quit button has arrived, four blue button positions and one red one at
            // 445,235 confirm the layout.
            for (int[] p : new int[][] {{35, 135}, {35, 185}, {445, 135}, {445, 185}})
            {
                assertEquals(0xFF2A4A7A, f.getPixel(p[0], p[1]));
            }
            assertEquals(0xFF7A2A2A, f.getPixel(445, 235));
            // Each pair is a button selector and the state its tap must set: 3 (about) sets 9, 4
            // (help) sets 10, 2 (credits) sets 21 and 1 (play) sets 16. Play leaves the menu
            // without a way back, so it comes last and is never backed out of.
            int[][] routes = {{3, 9}, {4, 10}, {2, 21}, {1, 16}};
            for (int[] r : routes)
            {
                tapButton(h, e -> r[0] == 1 ? e.playButton : r[0] == 2 ? e.creditsButton : r[0] == 3 ? e.aboutButton : e.helpButton);
                assertEquals(r[1], GameMain.state);
                if (r[1] != 16)
                {
                    assertTrue(h.until(() -> GameMain.inputEnabled, 2000));
                    back(h);
                }
            }
        });
    }

    @Test
    public void quitDialogCancelStaysConfirmEnds() throws Exception
    {
        run(66, h ->
        {
            // Cancel comes first and then confirm. Both must close the dialog and leave the state
            // at 2, but only confirm finishes the activity.
            for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
            {
                tapButton(h, e -> e.quitButton);
                // Idling the main looper lets the posted dialog show before the test reads it.
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                assertTrue(d.isShowing());
                assertTrue(shadowOf(d).getMessage().toString().endsWith("?"));
                d.getButton(which).performClick();
                h.waitMs(300);
                assertFalse(d.isShowing());
                assertEquals(2, GameMain.state);
                assertEquals(which == DialogInterface.BUTTON_POSITIVE, h.controller.get().isFinishing());
            }
        });
    }

    @Test
    public void rateAndMoreGamesOpenUrlsAndTheAdIsAskedOnFlaggedEntries() throws Exception
    {
        // initCount is reset to 0 and the interstitial count is read as a baseline. Only the first
        // menu entry in this run may add one request.
        ExtrasMenuScreen.initCount = 0;
        int ads = AdService.interstitialRequests;
        run(66, h ->
        {
            if (menu().musicToggle.isVisible())
            {
                h.tap(320, 320);
            }
            // The links respond only after the rate button has arrived and the quit button is
            // shown.
            assertTrue(h.until(() -> menu() != null && menu().rateButton.isArrived() && menu().quitButton.shown, 8000));
            h.waitMs(200);
            assertEquals(ads + 1, AdService.interstitialRequests);
            String[] urls = new String[2];
            // Taps at 87,305 and 325,305 must each start an ACTION_VIEW intent with an http URL,
            // and the two URLs must differ.
            int[][] taps = {{87, 305}, {325, 305}};
            for (int i = 0; i < 2; i++)
            {
                h.tap(taps[i][0], taps[i][1]);
                Intent intent = shadowOf(h.controller.get()).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                urls[i] = intent.getDataString();
                assertTrue(urls[i].startsWith("http"));
            }
            assertNotEquals(urls[0], urls[1]);
            // Going to the about screen and back with key 4 re-enters the menu. A link tapped
            // before it slides in again must start nothing, and this second entry must not request
            // another ad.
            tapButton(h, e -> e.aboutButton);
            h.press(4);
            assertTrue(h.until(() -> menu() != null, 3000));
            h.tap(325, 305);
            assertNull("a link not yet slid in takes no tap", shadowOf(h.controller.get()).getNextStartedActivity());
            assertTrue(h.until(() -> menu() != null && menu().rateButton.isArrived() && menu().quitButton.shown, 8000));
            h.waitMs(200);
            assertEquals(ads + 1, AdService.interstitialRequests);
        });
    }

    @Test
    public void creditsScrollInAndTheBackKeyReturns() throws Exception
    {
        run(66, h ->
        {
            tapButton(h, e -> e.aboutButton);
            assertTrue(h.until(() -> on(CreditsScreen.class), 2000));
            // The container must still be sliding when the screen becomes current, and must then
            // arrive within 4 s.
            assertFalse(CreditsScreen.container.isArrived());
            assertTrue(h.until(() -> CreditsScreen.container.isArrived(), 4000));
            assertTrue("the panel rests over the backdrop, above its rising sparks", h.until(() -> h.frame().getPixel(25, 40) == 0xFFCDC1A1, 2000));
            h.press(4);
            assertTrue(h.until(() -> menu() != null, 3000));
        });
    }

    @Test
    public void helpPagesTurnByDragAndCloseReturns() throws Exception
    {
        run(66, h ->
        {
            tapButton(h, e -> e.helpButton);
            assertTrue(h.until(() -> on(HelpScreen.class), 2000));
            // The pixel at 20,340 differs between help images 1 and 2, so a single read at x 20 or
            // x 600 shows which page covers that side.
            int page1 = Gfx.loadImage("help/1").image.getPixel(20, 340);
            int page2 = Gfx.loadImage("help/2").image.getPixel(20, 340);
            assertNotEquals(page1, page2);
            assertTrue(h.until(() -> h.frame().getPixel(20, 340) == page1, 2000));
            // A 100-pixel drag left must keep page 1 in place. A 400-pixel drag left must turn to
            // page 2 across the screen, and a 400-pixel drag right must turn back.
            h.step(new String[] {"drag", "500", "180", "400", "180"});
            assertTrue(h.until(() -> h.frame().getPixel(600, 340) == page1, 2000));
            h.step(new String[] {"drag", "500", "180", "100", "180"});
            assertTrue(h.until(() -> h.frame().getPixel(20, 340) == page2 && h.frame().getPixel(600, 340) == page2, 2000));
            h.step(new String[] {"drag", "100", "180", "500", "180"});
            assertTrue(h.until(() -> h.frame().getPixel(20, 340) == page1 && h.frame().getPixel(600, 340) == page1, 2000));
            back(h);
            // Reopening help must start again on page 1.
            tapButton(h, e -> e.helpButton);
            assertTrue(h.until(() -> on(HelpScreen.class) && h.frame().getPixel(20, 340) == page1, 2000));
        });
    }
}
