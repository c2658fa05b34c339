package app.screen;

import app.game.GameMain;
import app.game.input.Input;
import app.game.res.Palette;
import com.ui.overlay.Container;
import com.ui.overlay.Follower;
import com.ui.overlay.MapTile;
import com.ui.overlay.Sprite;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class CreditsScreen implements Screen
{
    static Follower background;

    private static Bitmap image;

    static Sprite creditsLabel;

    static Container container;

    MapTile button;

    @Override
    public final void handleInput(int keyCode, int type, byte actionFlag)
    {
        // Only a button event with actionFlag 1 returns to screen 2; other flags reach the button
        // but change no screen.
        if (button.onTouch(keyCode, type, actionFlag))
        {
            if (actionFlag == 1)
            {
                GameMain.setScreen(2);
            }
        }
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        // Draws the extras menu backdrop, so ExtrasMenuScreen.particles must already exist or this
        // throws.
        ExtrasMenuScreen.drawBackdrop(g);
        // 2130706432 equals 0x7F000000, the same dimming fill ExtrasMenuScreen uses for its
        // highlight.
        g.fillTranslucentRect(0, 0, 640, 360, 2130706432);
        container.draw(g);
        button.draw(g);
    }

    @Override
    public final void update()
    {
        container.update();

        if (Input.isPressed(8192))
        {
            GameMain.setScreen(GameMain.previousScreen);
            int state = GameMain.state;
        }
        // Plays on every update for as long as state stays 1, not just once.
        if (container.state == 1)
        {
            GameMain.audio.play(6, 0, 8);
        }
    }

    @Override
    public final void exit()
    {
        // Only the static image is dropped; container and sprites stay until the next enter
        // replaces them.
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
        creditsLabel.setShadowColor(5592405);
        GameMain.sound.play(Palette.CREDITS);

        button = new MapTile(1, 15, '\0');
        button.setPalette(Palette.defaultPalette);

        container.add(background);
        container.add(creditsLabel);

        // The slide starts at y -360, a full screen height above the 640x360 view.
        container.moveTo((short) 0, (short) -360, container.bounds
                .getWidth(), container.bounds.getHeight(), 5);
    }
}
