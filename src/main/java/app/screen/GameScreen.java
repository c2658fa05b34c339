/*
 * Wraps one static GameRenderer that the first constructor call creates, and forwards input,
 * drawing, updates and the start mode to it. exit releases the renderer and nulls it, so
 * constructing the next GameScreen makes a new one.
 */
package app.screen;

import app.deck.GameRenderer;
import app.game.Gfx;
import platform.graphics.Graphics;

public final class GameScreen implements Screen
{
    public static GameRenderer renderer;

    int mode = 0;

    public GameScreen(int mode)
    {
        if (renderer == null)
        {
            renderer = new GameRenderer();
        }

        this.mode = mode;
    }

    @Override
    public final void handleInput(int x, int y, byte action)
    {
        renderer.handleInput(x, y, action);
    }

    @Override
    public final void render(Graphics g)
    {
        renderer.draw(g);
        if (mode < 102)
        {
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
        // Needs a renderer, which only the constructor creates, so this instance cannot be entered
        // again after its own exit.
        renderer.start(mode);
    }
}
