/*
 * Shows a moving credits page over the main-menu backdrop. enter builds a container holding a
 * background and a multi-line label, calls moveTo on it with target y -360, and starts the credits
 * music. update advances the container each frame, and render draws the backdrop, a dimming fill,
 * the container and the back button. Touches reach only the back button.
 */
package app.screen;

import app.game.GameMain;
import app.game.input.Input;
import app.game.res.Palette;
import com.ui.overlay.Container;
import com.ui.overlay.Follower;
import com.ui.overlay.MapTile;
import com.ui.overlay.Sprite;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class CreditsScreen implements Screen
{
    static Follower background;

    private static Bitmap image;

    static Sprite creditsLabel;

    static Container container;

    MapTile backButton;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
        // Only a button event with action 1 returns to screen 2; other flags reach the button
        // but change no screen.
        if (backButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                GameMain.setScreen(2);
            }
        }
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        // drawBackdrop reads ExtrasMenuScreen's static background and particle emitter, which only
        // ExtrasMenuScreen.enter creates, so that screen must have been entered earlier.
        ExtrasMenuScreen.drawBackdrop(g);
        // The same dimming fill ExtrasMenuScreen uses for its highlight.
        g.fillTranslucentRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, 0x7F000000);
        container.draw(g);
        backButton.draw(g);
    }

    @Override
    public final void update()
    {
        container.update();

        // Mask 8192 goes to whatever screen GameMain recorded as previous, while the back button
        // always goes to screen 2.
        if (Input.isPressed(8192))
        {
            GameMain.setScreen(GameMain.previousScreen);
        }
        // The audio call repeats on every update for as long as the container reports state 1.
        if (container.state == 1)
        {
            GameMain.audio.play(6, 0, 8);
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
        container = new Container(1);
        background = new Follower(23, 1);

        creditsLabel = new Sprite(23, 2);
        creditsLabel.setTextColor(0);
        creditsLabel
                .setText("Mars of Legends| |developed by Sample Studio| | |Email:|contact@studio.example|Copyright(c)2012");
        creditsLabel.layout();
        creditsLabel.setShadowColor(0x555555);
        GameMain.sound.play(Palette.CREDITS);

        backButton = new MapTile(1, 15, '\0');
        backButton.setClickSound(Palette.BUTTON);

        container.add(background);
        container.add(creditsLabel);

        container.moveTo((short) 0, (short) -360, container.bounds
                .getWidth(), container.bounds.getHeight(), 5);
    }
}
