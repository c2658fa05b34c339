package app.screen;

import app.deck.MusicPlayer;
import app.game.GameMain;
import app.game.Gfx;
import app.game.input.Input;
import platform.graphics.Graphics;

public final class GameScreen implements Screen
{
    /**
     * Shared across instances. The constructor creates it only when null and exit nulls it, so a
     * new GameScreen must be built before each enter.
     */
    public static MusicPlayer renderer;

    int mode = 0;

    public GameScreen(int mode)
    {
        if (renderer == null)
        {
            renderer = new MusicPlayer();
        }

        this.mode = mode;

        int state = GameMain.previousScreen;
    }

    @Override
    public final void handleInput(int keyCode, int type, byte actionFlag)
    {
        renderer.handleInput(keyCode, type, actionFlag);
    }

    @Override
    public final void render(Graphics g)
    {
        int state = GameMain.previousScreen;

        renderer.draw(g);
        // Modes from 102 upward skip Gfx.refresh after drawing.
        if (mode < 102)
        {
            int keys = Input.pressed;

            Gfx.refresh();
        }
    }

    @Override
    public final void update()
    {
        renderer.update();
    }

    @Override
    public final void exit()
    {
        renderer.release();
        renderer = null;
    }

    @Override
    public final void enter()
    {
        renderer.start(mode);
        int state = GameMain.previousScreen;
    }
}
