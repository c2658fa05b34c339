/*
 * Shows help as a horizontal strip of full-screen pages. enter loads one image for each name in
 * helpList and places page i at x = i × screen width in a container. Touches that miss the close
 * button go to the container. Closing leads to screen 2, or to pendingScreen when one was set, and
 * exit recycles the images and resets both static fields.
 */
package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import app.game.res.Palette;
import com.ui.overlay.Container;
import com.ui.overlay.ImageView;
import com.ui.overlay.MapTile;
import com.ui.state.LevelState;
import platform.display.GameCanvas;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class HelpScreen implements Screen
{
    public static Container root;

    public static Bitmap[] helpImages;

    MapTile closeButton;
    /**
     * -1 sends the close button to screen 2. Any other value is the screen the close button
     * switches to, after which it is reset to -1.
     */
    public static int pendingScreen = -1;
    /**
     * Page names separated by '|'; name 3 loads the image help/3.
     */
    public static String helpList = null;

    @Override
    public final void handleInput(int x, int y, byte action)
    {
        if (closeButton.onTouch(x, y, action))
        {
            if (action == 1)
            {
                if (pendingScreen == -1)
                {
                    GameMain.setScreen(2);
                }
                else
                {
                    // Screen 31 skips the LevelState.step reset that the other pending targets
                    // get.
                    if (pendingScreen == 31)
                    {
                        GameMain.setScreen(31);
                        pendingScreen = -1;
                    }
                    else
                    {
                        LevelState.step = 0;
                        GameMain.setScreen(pendingScreen);
                        pendingScreen = -1;
                    }
                }
            }
        }
        else
        {

            root.onTouch(x, y, action);
        }
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        root.draw(g);
        closeButton.draw(g);
    }

    @Override
    public final void update()
    {
        root.update();
    }

    @Override
    public final void exit()
    {
        helpList = null;
        pendingScreen = -1;
        closeButton.dispose();
        closeButton = null;

        if (helpImages != null)
        {
            // recycle releases each bitmap's memory before the array is dropped.
            for (int i = 0; i < helpImages.length; i++)
            {
                helpImages[i].recycle();
                helpImages[i] = null;
            }
        }
        helpImages = null;
    }

    @Override
    public final void enter()
    {
        closeButton = new MapTile(21, 2, '\0');
        closeButton.setClickSound(Palette.BUTTON);

        // With no pending screen, or with 31, the list of seven pages is forced. Other targets
        // keep a list already set and fall back to the same seven.
        if (pendingScreen == -1 || pendingScreen == 31)
        {
            helpList = "1|2|3|4|5|6|7";
        }
        else
        {
            if (HelpScreen.helpList == null)
            {
                HelpScreen.helpList = "1|2|3|4|5|6|7";
            }
        }

        String[] pageNames = Gfx.split(helpList, "|");

        if (root != null)
        {
            root = null;
        }
        if (root == null)
        {
            root = new Container(pageNames.length);
        }

        if (helpImages != null)
        {
            helpImages = null;
        }
        if (helpImages == null)
        {
            helpImages = new Bitmap[pageNames.length];
            for (int page = 0; page < helpImages.length; page++)
            {
                helpImages[page] = Gfx.loadImage("help/" + pageNames[page]);
                ImageView pageView = new ImageView(helpImages[page]);
                pageView.stretch = true;
                // Example: page 2 sits at x = 2 × WIDTH with width WIDTH and full height.
                // root.arrange runs once all pages are added.
                pageView.bounds.set(page * GameCanvas.WIDTH, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
                root.add(pageView);
            }
        }
        root.arrange();
    }
}
