package app.screen;

import app.game.GameData;
import app.game.GameMain;
import app.game.Gfx;
import app.game.data.Animations;
import app.game.res.Palette;
import com.ui.overlay.Follower;
import com.ui.overlay.ProgressBar;
import com.ui.overlay.Sprite;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

/**
 * Shows the bar while LoadingThread does the work; once progress reaches 100, update hands over
 * through GameMain.initLevel.
 */
public final class LoadingScreen implements Screen
{
    public Follower barBack;
    public Follower barFront;
    public Follower barEdge;
    public ProgressBar progressBar;
    public Sprite tipLabel;

    public static Bitmap[] loadImages;

    private String[] tips;
    /**
     * Advanced by LoadingThread and read by render and update on the other side.
     */
    volatile int progress;
    int weatherVariant;
    private int tick;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        progressBar.setValue(progress);
        barBack.draw(g);
        barFront.draw(g);
        progressBar.draw(g);
        barEdge.draw(g);

        tipLabel.draw(g);
    }

    @Override
    public final void update()
    {
        tick++;
        // Wraps to 10, the length of "Loading...", not to 0, once tick passes the last frame
        // index.
        if (tick > Animations.frames.length - 1)
        {
            tick = "Loading...".length();
        }

        // Runs on every update once progress is 100, so initLevel and setVariant repeat until
        // the screen changes.
        if (progress >= 100)
        {
            GameMain.initLevel();
            GameMain.effectPool.setVariant((byte) weatherVariant);
        }
    }

    @Override
    public final void exit()
    {
        tips = null;
    }

    @Override
    public final void enter()
    {
        // The bar images load once and stay in the static field across visits; exit does not clear
        // them.
        if (loadImages == null)
        {
            loadImages = new Bitmap[3];
            loadImages[0] = Gfx.loadImage("load0");
            loadImages[1] = Gfx.loadImage("load1");
            loadImages[2] = Gfx.loadImage("load2");

        }
        progressBar = new ProgressBar(49, 3, 0, 100, loadImages, 1);
        barBack = new Follower(49, 2);
        barFront = new Follower(49, 1);
        barEdge = new Follower(49, 4);

        tipLabel = new Sprite(0, 0);
        tipLabel.bounds.set(30, 0, 580, 360);
        tipLabel.layout();
        tipLabel.setShadowColor(0x333333);

        if (GameData.tips != null)
        {
            // get random value from a range using max and min values
            int index = Gfx.random(0, GameData.tips.length - 1);
            tipLabel.setText(GameData.tips[index]);
        }

        weatherVariant = (byte) Gfx.random(0, 3);

        // The loading thread starts only after the bars and label exist, since render draws them as
        // soon as progress moves.
        new LoadingThread(this).start();

        GameMain.sound.play(Palette.LOADING);
    }
}
