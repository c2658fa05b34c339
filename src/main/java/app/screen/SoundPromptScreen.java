/*
 * Draws two centred prompt lines and the two soft-key labels in the bottom corners, and polls keys
 * in update. Touch input is ignored, and enter and exit do nothing.
 */
package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import app.game.data.Messages;
import app.game.input.Input;
import platform.graphics.Graphics;

/**
 * Asks whether to turn music on; the answer sets the sound switch, and both lead to screen 2.
 */
public final class SoundPromptScreen implements Screen
{

    @Override
    public final void handleInput(int x, int y, byte action)
    {

    }

    @Override
    public final void render(Graphics g)
    {
        g.setColor(0);
        GameMain.clearScreen(g, 0);

        // The prompt lines are centred on x 320 with their bottoms at 180 and 198, each drawn with
        // the same pair of colours.
        Gfx.drawString(g, "是否开启音乐?", 320, 180, Graphics.HCENTER | Graphics.BOTTOM,
                0xFFE45F, 0x444444);
        Gfx.drawString(g, "(关闭音乐可以提高游戏速度)", 320, 198, Graphics.HCENTER | Graphics.BOTTOM, 0xFFE45F, 0x444444);
        Gfx.drawString(g, Messages.softKeys[0], 0, 360, Graphics.LEFT | Graphics.BOTTOM, 0xFFE45F, 0x444444);
        Gfx.drawString(g, Messages.softKeys[1], 640, 360, Graphics.RIGHT | Graphics.BOTTOM, 0xFFE45F, 0x444444);
    }

    @Override
    public final void update()
    {
        // The first mask is tested first, so if both are pressed in one update music is turned on.
        // Either answer leads to the same screen.
        if (Input.isPressed(20480))
        {
            GameMain.soundEnabled = true;
            GameMain.setScreen(2);
        }
        else if (Input.isPressed(8192))
        {
            GameMain.soundEnabled = false;
            GameMain.setScreen(2);
        }

    }

    @Override
    public final void exit()
    {

    }

    @Override
    public final void enter()
    {
    }
}
