/*
 * Shows the logo centred at (320, 180) for a short fixed count of updates. enter loads the image
 * and zeroes the counter, update switches to screen 22 once the count passes 10, and exit drops
 * the image.
 */
package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class LogoScreen implements Screen
{
    private static Bitmap image;

    private static int frames;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
    }

    @Override
    public final void render(Graphics g)
    {
        g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
        g.drawImage(image, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
    }

    @Override
    public final void update()
    {
        // The eleventh update after enter is the first with frames > 10.
        frames++;
        if (frames > 10)
        {
            GameMain.setScreen(22);
        }
    }

    @Override
    public final void exit()
    {
        image = null;
    }

    @Override
    public final void enter()
    {
        image = Gfx.loadImage("logo");
        frames = 0;
    }
}
