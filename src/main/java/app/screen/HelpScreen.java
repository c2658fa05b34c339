package app.screen;

import app.game.GameMain;
import app.game.Gfx;
import app.game.res.Palette;
import com.ui.overlay.Container;
import com.ui.overlay.ImageView;
import com.ui.overlay.MapTile;
import com.ui.state.LevelState;
import platform.graphics.Graphics;
import platform.graphics.Bitmap;

public final class HelpScreen implements Screen
{
    public static Container root;

    public static Bitmap[] helpImages;

    MapTile input;
    /**
     * -1 means no pending target, and the close button returns to screen 2. Any other value is the
     * screen to open after help; it goes back to -1 on leaving.
     */
    public static int pendingMode = -1;
    public static String helpList = null;

    @Override
    public final void handleInput(int keyCode, int type, byte actionFlag)
    {
        if (input.onTouch(keyCode, type, actionFlag))
        {
            if (actionFlag == 1)
            {
                if (pendingMode == -1)
                {
                    GameMain.setScreen(2);
                }
                else
                {
                    // Screen 31 opens without touching LevelState.step; every other target resets
                    // step to 0 first.
                    if (pendingMode == 31)
                    {
                        GameMain.setScreen(31);
                        pendingMode = -1;
                    }
                    else
                    {
                        LevelState.step = 0;
                        GameMain.setScreen(pendingMode);
                        pendingMode = -1;
                    }
                }
            }
        }
        else
        {

            // Input the close button does not take goes to the page container.
            root.onTouch(keyCode, type, actionFlag);
        }
    }

    @Override
    public final void render(Graphics g)
    {
        GameMain.clearScreen(g, 0);
        root.draw(g);
        input.draw(g);
    }

    @Override
    public final void update()
    {
        root.update();
    }

    @Override
    public final void exit()
    {
        // Resets the target so the next entry starts from the default list.
        helpList = null;
        pendingMode = -1;
        input.dispose();
        input = null;

        if (helpImages != null)
        {
            for (int img = 0; img < helpImages.length; img++)
            {
                // Every page is recycled, so a null entry would throw here.
                helpImages[img].recycle();
                helpImages[img] = null;
            }
        }
        helpImages = null;
    }

    @Override
    public final void enter()
    {
        input = new MapTile(21, 2, '\0');
        input.setPalette(Palette.defaultPalette);

        // With no target or target 31, the list is always reset to the seven default pages;
        // otherwise a list set by the caller is kept, falling back to the default when null.
        if (pendingMode == -1 || pendingMode == 31)
        {
            helpList = null;
            helpList = "1|2|3|4|5|6|7";
        }
        else
        {
            if (HelpScreen.helpList == null)
            {
                HelpScreen.helpList = "1|2|3|4|5|6|7";
            }
        }

        // "1|2|3" gives three pages loaded as help/1, help/2 and help/3.
        String[] helpImagePaths = Gfx.split(helpList, "|");

        // root and helpImages are always rebuilt on enter; the null checks never skip creation.
        if (root != null)
        {
            root = null;
        }
        if (root == null)
        {
            root = new Container(helpImagePaths.length);
        }

        if (helpImages != null)
        {
            helpImages = null;
        }
        if (helpImages == null)
        {
            helpImages = new Bitmap[helpImagePaths.length];
            for (int imgId = 0; imgId < helpImages.length; imgId++)
            {
                helpImages[imgId] = Gfx.loadImage("help/" + helpImagePaths[imgId]);
                ImageView imgSprite = new ImageView(helpImages[imgId]);
                imgSprite.stretch = true;
                // Pages sit side by side, each 640 wide: page k starts at x = k*640, so seven
                // pages span 4480 pixels.
                imgSprite.bounds.set(imgId * 640, 0, 640, 360);
                root.add(imgSprite);
            }
        }
        root.arrange();
    }
}
