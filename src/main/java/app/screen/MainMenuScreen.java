/*
 * Draws a full-screen image dimmed by a translucent black fill with a menu sprite on top, and
 * reacts only to keys polled in update. One key mask ends the game and another returns to the
 * previous screen. enter loads the image and sprite and resets input, and exit disposes the sprite
 * and drops the image.
 */
package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import app.game.input.Input;
import com.ui.overlay.Follower;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class MainMenuScreen implements Screen
{
    private static Bitmap menuImage;

    private static Follower menuSprite;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        g.drawImage(menuImage, 320, 180, Graphics.HCENTER | Graphics.VCENTER);
        Gfx.fillRect(g, 0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0xAA000000);
        menuSprite.draw(g);
    }

    @Override
    public final void update()
    {
        // The exit mask is tested first, so if both masks are pressed in the same update the game
        // exits.
        if (Input.isPressed(20480))
        {
            // exit game!
            GameMain.running = false;
            GameMain.exitGame();
        }
        else if (Input.isPressed(8192))
        {
            GameMain.setScreen(GameMain.previousScreen);
        }
    }

    @Override
    public final void exit()
    {
        menuSprite.dispose();
        menuSprite = null;
        menuImage = null;
    }

    @Override
    public final void enter()
    {
        menuImage = Gfx.loadImage("mainMenu");
        menuSprite = new Follower(28, 1);
        Input.reset();
    }
}
