/*
 * Plays text lines from a GBK text file one at a time. Each line's colour fades from 0 up to
 * 0xFF8400 and back down, over a particle effect on black. While a touch is held (action 2) the
 * fade steps by 5, and a release sets the step back to 1. The skip button, or the end of the last
 * line, switches to screen 4. update holds the fade state machine, and enter reloads the lines and
 * the particles on every entry.
 */
package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import app.game.res.Palette;
import com.ui.overlay.Bounds;
import com.ui.overlay.MapTile;
import com.ui.overlay.Sprite;
import com.ui.overlay.TextFile;
import com.ui.particle.ParticleEmitter;
import com.ui.particle.ParticleSprite;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class LevelEndScreen implements Screen
{
    /**
     * 0 reads heroinfo.txt; any other value reads levelend.txt.
     */
    public static byte mode = 0;

    public MapTile skipButton;

    Sprite label;

    public Bitmap[] fireFrames;

    public ParticleEmitter sparks;

    public int[] frameSequence;

    public int[] offsets;

    String[] lines;

    public int offsetIndex;

    /**
     * Goes up by fadeStep on each update and returns to 0 once it reaches fadeDuration.
     */
    int fadeTimer;

    int fadeStep;

    int fadeDuration;

    /**
     * True while the colour rises and false while it falls; each full in-and-out cycle moves on to
     * the next line.
     */
    boolean fadingIn;

    /**
     * Full text colour, set by enter. The fade scales each channel on its own.
     */
    int color;

    int lineIndex;

    int spare;

    public LevelEndScreen()
    {
        super();
        this.fadingIn = true;
        this.fadeStep = 1;
        this.fadeTimer = 0;
        this.fadeDuration = 60;
        this.color = 0;
        this.lineIndex = 0;
        this.frameSequence = new int[]
                {
                        0, 1, 2, 3, 4, 5, 4, 3, 2, 1
                };
        this.offsetIndex = 0;
        this.offsets = new int[]
                {
                        -2, -1, 0, 1, 2, 1, 0, -1
                };
        this.spare = 0;
    }

    @Override
    public final void handleInput(int x, int y, byte action)
    {
        // Skipping needs the flag, a built button and a release on that button. Any other action
        // only changes the fade speed.
        if (GameMain.skipEnabled
                && this.skipButton != null
                && this.skipButton.onTouch(x, y, action)
                && action == 1)
        {
            GameMain.setScreen(4);
        }
        else if (action == 2)
        {
            this.fadeStep = 5;
        }
        else if (action == 1)
        {
            this.fadeStep = 1;
        }
    }

    @Override
    public final void render(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        if (GameMain.skipEnabled
                && this.skipButton != null)
        {
            this.skipButton.draw(g);
        }

        this.label.draw(g);
        this.sparks.draw(g);
    }

    @Override
    public final void update()
    {
        this.sparks.update();
        int chance = Gfx.random(0, 100);
        if (chance <= 2)
        {
            this.offsetIndex = this.offsetIndex + 1;
            if (this.offsetIndex > this.offsets.length - 1)
            {
                this.offsetIndex = 0;
            }

            this.sparks.drift
                    = this.offsets[this.offsetIndex];
        }

        // With step 5 the timer can pass fadeDuration; for example a step change at 58 gives 63.
        // The >= tests below accept this.
        this.fadeTimer +=
                this.fadeStep;
        // The screen switches once the last line has faded in and out again, so no next line is
        // read past the end.
        if (this.lineIndex >= this.lines.length - 1 && !this.fadingIn && this.fadeTimer >= this.fadeDuration)
        {
            GameMain.setScreen(4);
            return;
        }

        if (this.fadeTimer < this.fadeDuration)
        {
            if (this.fadingIn)
            {
                // Example: at fadeTimer 30 of 60 with colour 0xFF8400, red is 255×30/60 = 127 and
                // green is 132×30/60 = 66, giving 0x7F4200.
                this.label.setTextColor(((((this.color & 0xFF0000) >> 16)
                        * this.fadeTimer / this.fadeDuration) << 16)
                        | (((((this.color & 0xFF00) >> 8)
                                * this.fadeTimer / this.fadeDuration) << 8))
                        | (((this.color & 0xFF) * this.fadeTimer / this.fadeDuration)));
            }
            else
            {
                // Each scaled channel stays at or below the full one while timer < duration, so
                // the subtraction never borrows. At 30 of 60 it gives 0xFF8400 − 0x7F4200 =
                // 0x804200.
                int scaled = (((this.color & 0xFF0000) >> 16) *
                        this.fadeTimer / this.fadeDuration) << 16;
                int green =
                        (((this.color & 0xFF00) >> 8) * this.fadeTimer
                                / this.fadeDuration) << 8;
                scaled |= green;
                scaled |=
                        ((this.color & 0xFF) * this.fadeTimer / this.fadeDuration);
                this.label.setTextColor(this.color - scaled);
            }
        }
        else if (this.fadingIn)
        {
            // Fade-in ends by flipping the phase only. The text keeps the last colour set, one
            // step short of full, for example red 250 at timer 59.
            this.fadingIn = false;
        }
        else
        {
            // After a fade-out, the next line replaces the text at colour 0 and fade-in starts
            // again.
            this.fadingIn = true;
            ++this.lineIndex;
            this.label.setTextColor(0);
            this.label.setText(this.lines[this.lineIndex]);
        }

        // Resets after every phase change, so each phase counts from 0.
        if (this.fadeTimer >= this.fadeDuration)
        {
            this.fadeTimer = 0;
        }
    }

    @Override
    public final void exit()
    {
    }

    @Override
    public final void enter()
    {
        // The whole file is split on '|'. lines[0] is shown at once, and update steps through the
        // rest.
        this.lines = Gfx.split((mode == 0 ?
                new TextFile("heroinfo.txt", "GBK")
                : new TextFile("levelend.txt", "GBK")).text, "|");

        this.label = new Sprite(0, 0);
        this.label.bounds.set(15, 0, 610, 360);
        this.label.setText(this.lines[0]);
        this.label.setTextColor(0);
        this.label.layout();
        this.label.setShadowColor(0);
        this.color = 0xFF8400;
        this.fireFrames = new Bitmap[6];
        int frame;

        for (frame = 0; frame < 6; ++frame)
        {
            this.fireFrames[frame] = Gfx.loadImage("fire" + frame);
        }

        // A new emitter and a new set of frames are built on each entry. exit is empty, so the old
        // ones stay referenced until the next enter replaces them.
        this.sparks = new ParticleEmitter(50, 10, 1, 150);
        this.sparks.sprite = new ParticleSprite(this.fireFrames, this.frameSequence);
        this.sparks.area = new Bounds(0, 360, 640, 0);
        this.sparks.velocity = -2;
        this.
                offsetIndex = Gfx.random(0, this.offsets.length - 1);
        this.sparks
                .drift = this.offsets[this.offsetIndex];

        // The skip button is kept across entries and is created only when skipping is enabled.
        if (this.skipButton == null
                && GameMain.skipEnabled)
        {
            this.skipButton = new MapTile(18, 11, '\0');
            this.skipButton.setClickSound(Palette.BUTTON);
        }
    }
}
