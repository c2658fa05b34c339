/*
 * Runs the main menu. Over a background with a particle effect, up to six buttons slide in one
 * after another, with an optional sound-toggle row and two link areas. enter loads images into
 * static fields that later visits reuse, and rebuilds the buttons on every visit. update advances
 * the particles and reveals each next button once the one before it has arrived. handleInput
 * routes a touch to the first control that accepts it, which switches screen, opens a quit dialog
 * or opens a link. exit drops the link images and views. The particle state is static, so
 * CreditsScreen can draw the same backdrop through drawBackdrop.
 */
package app.screen;

import android.pay.PayHandler;
import app.game.GameMain;
import app.game.Gfx;
import app.game.Strings;
import app.game.ads.AdManager;
import app.text.TextIds;
import app.game.input.Input;
import app.game.res.Palette;
import com.mr.anhei.small.ad.Diablo3_Small_ad;
import com.ui.overlay.Bounds;
import com.ui.overlay.ImageView;
import com.ui.overlay.Layout;
import com.ui.overlay.MapTile;
import com.ui.overlay.MessageDialog;
import com.ui.particle.ParticleEmitter;
import com.ui.particle.ParticleSprite;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class ExtrasMenuScreen implements Screen
{
    /**
     * Set by enter on every fifth entry. render clears it when it triggers the ad, which waits
     * until the rate button has arrived.
     */
    public static boolean showAd = false;

    /**
     * Written just before openUrl, which reads it; it holds the link of the last link area
     * released on.
     */
    public static String adUrl;

    public static Bitmap titleImage;

    /**
     * Created once in enter and kept across visits; CreditsScreen also draws it through
     * drawBackdrop.
     */
    public static ParticleEmitter particles;

    public static Bitmap[] fireImages;

    static Bitmap menuBackground;

    static Bounds viewport;

    public static int counter = 0;

    public static Bitmap moreGameImage;

    public static Bitmap moreGameHighlight;

    public static Bitmap rateImage;

    public static Bitmap rateHighlight;

    /**
     * True from a press (action 0) on the more-games area until the next release (action 1). While
     * it is set, render shows the highlight image.
     */
    boolean moreGameClicked = false;

    boolean rateClicked = false;

    MapTile playButton;

    MapTile creditsButton;

    MapTile aboutButton;

    MapTile helpButton;

    MapTile quitButton;

    /**
     * Built in enter only when GameMain.payHandler is non-null. handleInput tests this field for
     * null, while render and update test payHandler.
     */
    MapTile payButton;

    /**
     * Visible at entry only when SoundSettings.promptShown was set. Otherwise enter reveals play
     * at once and the toggle row is skipped.
     */
    MapTile musicToggle;

    public ImageView moreGameButton;

    public ImageView rateButton;

    /**
     * Indices into fireImages that run 0 to 5 and back down to 1. The ten entries loop without a
     * jump between the last and first frame.
     */
    public static int[] frameSequence;

    public static int offsetIndex;

    /**
     * Drift values taken in order; offsetIndex wraps from the last index, 7, back to 0.
     */
    public static int[] offsets;

    /**
     * Counts entries to this screen; enter reads it before incrementing it.
     */
    public static int initCount;

    static
    {
        frameSequence = new int[]
                {
                        0, 1, 2, 3, 4, 5, 4, 3, 2, 1
                };
        offsetIndex = 0;
        offsets = new int[]
                {
                        -2, -1, 0, 1, 2, 1, 0, -1
                };
        // Static initializers run in textual order. Assigning by simple name to a field declared
        // further down is legal, because only reads before the declaration are restricted.
        blinkTimer = 0;
    }

    /**
     * Advances the emitter on every call. It moves to the next drift value only when Gfx.random(0,
     * 100) returns 2 or less, so the drift changes rarely. update repeats the same steps inline.
     */
    public static void updateParticles()
    {
        ExtrasMenuScreen.particles.update();
        int chance = Gfx.random(0, 100);
        if (chance > 2)
        {
            return;
        }

        ++ExtrasMenuScreen.offsetIndex;
        if (ExtrasMenuScreen.offsetIndex > ExtrasMenuScreen.offsets.length - 1)
        {
            ExtrasMenuScreen.offsetIndex = 0;
        }

        ExtrasMenuScreen.particles.drift
                = ExtrasMenuScreen.offsets[ExtrasMenuScreen.offsetIndex];
    }

    /**
     * Draws without advancing anything; the caller must run updates itself.
     */
    public static void drawBackdrop(Graphics g)
    {
        g.drawImage(ExtrasMenuScreen.menuBackground, 0, 0, 0);
        ExtrasMenuScreen.particles.draw(g);
    }

    /**
     * Any exception from opening the link is caught and dropped, so a failed open leaves the menu
     * unchanged.
     */
    private static void openUrl()
    {
        try
        {
            Diablo3_Small_ad.instance.openUrl(adUrl);
        }
        catch (Exception ignored)
        {}
    }

    /**
     * Render counter in the range 0 to 22, shared by all instances.
     */
    static int blinkTimer;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
        // The order decides who gets the event: the music toggle while visible, then credits,
        // play, about and help. Only the first one that accepts it acts.
        if (musicToggle.isVisible()

                && musicToggle.onTouch(x, y, action))
        {
            // Only a release (action 1) on the toggle acts; other actions are seen by onTouch
            // only.
            if (action == 1)
            {
                // Dismissing the toggle starts the slide-in chain: play becomes visible, and
                // update reveals the rest as each one arrives.
                musicToggle.setVisible(false);
                playButton.setVisible(true);
                GameMain.sound.play(Palette.TOGGLE);
            }
        }
        else if (creditsButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                GameMain.setScreen(21);
            }
        }
        else if (playButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                GameMain.setScreen(16);
            }
        }
        else if (aboutButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                GameMain.setScreen(9);
            }
        }
        else if (helpButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                GameMain.setScreen(10);
            }
        }
        else
        {
            // The quit button opens a quit confirmation whose confirm button disposes the game
            // through QuitDialogListener.
            if (quitButton.onTouch(x, y, action)
                    && action == 1)
            {
                MessageDialog dialog = new MessageDialog();
                dialog.setMessage(Strings.get(TextIds.EXIT_PROMPT) + "?");
                dialog.addButton(Strings.get(TextIds.CONFIRM), 0,
                        new QuitDialogListener());
                dialog.addButton(Strings.get(TextIds.CANCEL), 2,
                        new CancelDialogListener());
                dialog.show();
            }

            // x and y are passed as the point to test. These link checks run even when
            // the quit button has just taken the event. Flag 0 marks the press for the highlight
            // image. Flag 1 clears both marks, wherever it lands, and opens the link it lands on.
            if (action == 1)
            {
                this.rateClicked = this.moreGameClicked = false;
            }
            // These hit tests do not depend on quitButton.shown, which only decides whether render
            // draws the link areas.
            if (this.rateButton.bounds.contains(x, y))
            {
                if (action == 1)
                {
                    adUrl = "https://play.google.com/store/apps/details?id=com.mr.anhei.small.ad";
                    openUrl();
                    this.rateClicked = false;
                }

                if (action == 0)
                {
                    this.rateClicked = true;
                }
            }
            else if (this.moreGameButton.bounds.contains(x, y))
            {
                if (action == 1)
                {
                    adUrl = "http://apps.example/android?language=en&tag=moregames";
                    openUrl();
                    this.moreGameClicked = false;
                }

                if (action == 0)
                {
                    this.moreGameClicked = true;
                }
            }
            else if (this.payButton != null
                    && this.payButton.onTouch(x, y, action)
                    && action == 1)
            {
                PayHandler payment = GameMain.payHandler;
            }
        }
    }

    @Override
    public final void render(Graphics g)
    {
        // The counter advances in render, not in update, so the blink speed follows the draw rate.
        if (++blinkTimer >= 23)
        {
            blinkTimer = 0;
        }
        g.drawImage(ExtrasMenuScreen.menuBackground, 0,
                0, 0);
        ExtrasMenuScreen.particles.draw(g);

        playButton.draw(g);
        creditsButton.draw(g);
        aboutButton.draw(g);

        helpButton.draw(g);
        quitButton.draw(g);
        // The image is chosen again on every frame from the press flags that handleInput sets.
        if (moreGameClicked)
        {
            moreGameButton.setImage(ExtrasMenuScreen.moreGameHighlight);

        }
        else
        {
            moreGameButton.setImage(ExtrasMenuScreen.moreGameImage);
        }
        if (rateClicked)
        {
            rateButton.setImage(ExtrasMenuScreen.rateHighlight);
        }
        else
        {
            rateButton.setImage(ExtrasMenuScreen.rateImage);
        }

        // The link buttons are drawn only while quitButton.shown is set.
        if (this.quitButton.shown)
        {
            this.moreGameButton.draw(g);
            this.rateButton.draw(g);
        }

        // Uses the same condition under which enter built payButton.
        if (GameMain.payHandler != null)
        {
            payButton.draw(g);
        }
        if (musicToggle.isVisible())
        {
            // blink the highlight over a 23-frame cycle
            if (blinkTimer <= 5)
            {
                // Timer values 0 to 5, six of every 23 frames, use the darker 0x9F alpha; the
                // other 17 use 0x7F.
                g.fillTranslucentRect(0, musicToggle.bounds.getY(), GameCanvas.WIDTH
                        , musicToggle.bounds.getHeight(),
                        0x9F000000);
            }
            else
            {
                g.fillTranslucentRect(0, musicToggle.bounds.getY(), GameCanvas.WIDTH
                        , musicToggle.bounds.getHeight(),
                        0x7F000000);
            }
        }
        // Drawn after the fill so the row appears above it.
        musicToggle.draw(g);

        // Fires at most once each time enter sets showAd, because showAd is cleared before the ad
        // call.
        if (ExtrasMenuScreen.showAd
                && this.rateButton.isArrived())
        {
            ExtrasMenuScreen.showAd = false;
            Diablo3_Small_ad ad = Diablo3_Small_ad.instance;
            Diablo3_Small_ad.showAd();
        }
    }

    @Override
    public final void update()
    {
        // Same drift stepping as updateParticles.
        ExtrasMenuScreen.particles.update();
        int chance = Gfx.random(0, 100);
        if (chance <= 2)
        {
            ExtrasMenuScreen.offsetIndex++;
            if (ExtrasMenuScreen.offsetIndex > ExtrasMenuScreen.offsets.length - 1)
            {
                ExtrasMenuScreen.offsetIndex = 0;
            }

            ExtrasMenuScreen.particles.drift = ExtrasMenuScreen.offsets[ExtrasMenuScreen.offsetIndex];
        }

        // Each button turns visible when the one before it arrives: play, credits, about,
        // help, quit, then pay.
        if (this.playButton.isVisible()
                && this.playButton.isArrived())
        {
            // The isVisible guard stops setVisible from being called again on every later frame.
            if (!this.creditsButton.isVisible())
            {
                this.creditsButton.setVisible(true);
            }
        }

        if (this.creditsButton.isArrived())
        {
            if (!this.aboutButton.isVisible())
            {
                this.aboutButton.setVisible(true);
            }
        }

        if (this.aboutButton.isArrived())
        {
            if (!this.helpButton.isVisible())
            {
                this.helpButton.setVisible(true);
            }
        }

        if (this.helpButton.isArrived())
        {
            if (!this.quitButton.isVisible())
            {
                this.quitButton.setVisible(true);
            }
        }

        // Pay is last in the chain and exists only with a pay handler, so the null test comes
        // first.
        if (GameMain.payHandler != null
                && (this.quitButton.isArrived())
                && !this.payButton.isVisible())
        {
            this.payButton.setVisible(true);
        }
    }

    @Override
    public final void exit()
    {
        // The link images and views are cleared, so the next enter reloads and rebuilds them. The
        // menu background, fire frames, particles and viewport stay loaded.
        AdManager.clear();
        ExtrasMenuScreen.titleImage = null;
        ExtrasMenuScreen.moreGameImage = null;
        ExtrasMenuScreen.moreGameHighlight = null;
        ExtrasMenuScreen.rateImage = null;
        ExtrasMenuScreen.rateHighlight = null;
        this.moreGameButton = null;
        this.rateButton = null;
    }

    @Override
    public final void enter()
    {
        // The test comes before the increment: initCount 0, 5 and 10 set showAd, so the first,
        // sixth and eleventh entries show the ad.
        if (initCount % 5 == 0)
        {
            showAd = true;
        }

        initCount++;
        // Requests a collection before the images load; the JVM may ignore the request.
        System.gc();
        // Each image loads only while it is null. After exit has nulled them they load again, and
        // repeated entries without exit reuse them.
        if (moreGameImage == null)
        {
            moreGameImage = Gfx.loadImage("moregame");
        }
        if (moreGameHighlight == null)
        {
            moreGameHighlight = Gfx.loadImage("moregame1");
        }
        if (rateImage == null)
        {
            rateImage = Gfx.loadImage("rate");
        }
        if (rateHighlight == null)
        {
            rateHighlight = Gfx.loadImage("rate1");
        }
        this.moreGameButton = new ImageView(moreGameImage);
        this.rateButton = new ImageView(rateImage);

        this.moreGameButton.bounds.set(200, 280, 250, 50);
        this.rateButton.bounds.set(-3, 280, 180, 50);

        moreGameButton.moveTo(moreGameButton.bounds.getX(),
                (short) 360, moreGameButton.bounds.getWidth(),
                moreGameButton.bounds.getHeight(), 5);

        rateButton.moveTo(rateButton.bounds.getX(),
                (short) 360,
                rateButton.bounds.getWidth(), rateButton.bounds.getHeight(), 5);

        GameMain.overlayState = 0;
        GameMain.sound.play(Palette.MAIN_MENU);
        if (viewport == null)
        {
            // Built once from Layout.get(24, 5) and kept across entries.
            viewport = new Bounds(Layout.get(24, 5));
        }

        if (ExtrasMenuScreen.menuBackground == null)
        {
            ExtrasMenuScreen.menuBackground = Gfx.loadImage("mainmenu");
        }

        GameMain.audio.state = 0;

        Input.reset();
        if (ExtrasMenuScreen.fireImages == null)
        {
            // Six frames, fire0 to fire5, matching indices 0 to 5 in frameSequence.
            ExtrasMenuScreen.fireImages = new Bitmap[6];
            int frame;

            for (frame = 0; frame < 6; ++frame)
            {
                ExtrasMenuScreen.fireImages[frame] = Gfx.loadImage("fire" + frame);
            }
        }

        if (ExtrasMenuScreen.particles == null)
        {
            // Created only once; later entries keep the existing emitter and its current drift.
            ExtrasMenuScreen.particles = new ParticleEmitter(50, 20, 1, 150);
            ExtrasMenuScreen.particles.sprite = new ParticleSprite(ExtrasMenuScreen.fireImages,
                    ExtrasMenuScreen.frameSequence);
            ExtrasMenuScreen.particles.area = new Bounds(0,
                    360, 640, 0);
            ExtrasMenuScreen.particles.velocity = -2;
            // Starts at a random position in offsets, with bounds 0 and length - 1, which is 7.
            ExtrasMenuScreen.offsetIndex = Gfx.random(0,
                    ExtrasMenuScreen.offsets.length - 1);
            ExtrasMenuScreen.particles.drift
                    = ExtrasMenuScreen.offsets[ExtrasMenuScreen.offsetIndex];
        }
        // Play, credits and pay slide in from the left at x = -width; about, help and quit
        // come from the right edge at x 640.
        playButton = new MapTile(24, 1,
                '\0');
        playButton.setClickSound(Palette.BUTTON);
        playButton.setVisible(false);
        playButton.moveTo(
                (short) -playButton.bounds.getWidth(),
                playButton.bounds.getY(), playButton.bounds.getWidth(), playButton.bounds
                        .getHeight(), 3);

        creditsButton = new MapTile(24, 2,
                '\0');
        creditsButton.setClickSound(Palette.BUTTON);
        creditsButton.setVisible(false);

        creditsButton.moveTo(
                (short) -creditsButton.bounds.getWidth(),
                creditsButton.bounds.getY(), creditsButton.bounds.getWidth(),
                creditsButton.bounds.getHeight(), 3);

        aboutButton = new MapTile(43, 3,
                '\0');
        aboutButton.setClickSound(Palette.BUTTON);
        aboutButton.setVisible(false);

        aboutButton.moveTo(
                (short) 640, aboutButton.bounds.getY(),
                aboutButton.bounds.getWidth(), aboutButton.bounds.getHeight(), 3);

        helpButton = new MapTile(43, 1,
                '\0');
        helpButton.setClickSound(Palette.BUTTON);
        helpButton.setVisible(false);

        helpButton.moveTo(
                (short) 640, helpButton.bounds.getY(),
                helpButton.bounds.getWidth(), helpButton.bounds.getHeight(), 3);

        quitButton = new MapTile(43, 2,
                '\0');
        quitButton.setClickSound(Palette.BUTTON);
        quitButton.setVisible(false);

        quitButton.moveTo(
                (short) 640, quitButton.bounds.getY(),
                quitButton.bounds.getWidth(), quitButton.bounds.getHeight(), 3);

        if (GameMain.payHandler != null)
        {
            // Built only when a pay handler exists, and started hidden and off to the left like
            // play and credits.
            payButton = new MapTile(24, 3,
                    '\0');
            payButton.setClickSound(Palette.BUTTON);
            payButton.setVisible(false);
            payButton.moveTo(
                    (short) -payButton.bounds.getWidth(), payButton.bounds.getY(),
                    payButton.bounds.getWidth(), payButton.bounds.getHeight(), 3);
        }

        musicToggle = new MapTile(24, 4,
                '\0');
        // promptShown is read and then reset to false, so the toggle row appears only on the first
        // entry after something sets it.
        if (!SoundSettings.promptShown)
        {
            musicToggle.setVisible(false);
            playButton.setVisible(true);
        }
        SoundSettings.promptShown = false;
    }
}
