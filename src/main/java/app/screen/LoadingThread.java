/*
 * Loads a level on a background thread for LoadingScreen. The owner's volatile progress field is
 * the only shared channel: this thread writes it, and the screen's render and update read it. The
 * stages run in order, each using what an earlier one produced: unload the old level, build level
 * data and the map view, derive the animation id list, load those animations into Theme, then
 * initialise level state. An exception ends the loop and is printed, so progress stays below 100
 * and the screen's update never hands over.
 */
package app.screen;

import app.game.GameData;
import app.game.GameMain;
import com.ui.theme.Theme;
import com.engine.anim.map.MapView;
import com.ui.engine.level.LevelData;
import com.ui.state.LevelState;

/**
 * Raises owner.progress by one every 20 ms or more and runs each loading stage at a fixed step:
 * 1, 22, 43, 64, 85. A full run is 100 steps, about 2 seconds.
 */
final class LoadingThread extends Thread
{
    final LoadingScreen owner;

    LoadingThread(LoadingScreen screen)
    {
        super();
        this.owner = screen;
    }

    @Override
    public final void run()
    {
        try
        {
            while (this.owner.progress < 100)
            {
                // The deadline is taken before the stage runs, so a stage slower than 20 ms goes
                // straight to the next step without waiting.
                long deadline = System.currentTimeMillis() + 20;
                int index = 0;
                ++this.owner.progress;
                if (this.owner.progress == 1)
                {
                    GameMain.unloadLevel(false);
                }
                else if (this.owner.progress == 22)
                {
                    // Level data must load here (22) before the animation ids are listed at 43 and
                    // handed to Theme.loadAnimation at 64.
                    LevelData data = LevelData.create();
                    data.load(GameMain.currentLevel);
                    GameMain.mapView = new MapView(data);
                }
                else if (this.owner.progress == 43)
                {
                    int level = GameMain.currentLevel; // game level

                    // mark the level's animations in a bit set, then list them in ascending order
                    long[] used = new long
                            [(GameData.animationCount / 64) + 1];

                    int i;
                    for (i = 0; i < used.length; ++i)
                    {
                        used[i] = 0;
                    }

                    for (i = GameData.levelAnimations[level].length - 1; i >= 0; --i)
                    {
                        short animation = GameData.levelAnimations[level][i];
                        // Example: id 70 sets bit 6 of word 1. An id listed twice sets the same
                        // bit, so it appears once in the result.
                        used[animation / 64] |= 1L << (animation % 64);
                    }

                    int count = 0;
                    // The first pass counts set bits to size the array exactly; the second fills
                    // it in ascending id order.
                    for (int id = 0; id < GameData.animationCount; ++id)
                    {
                        if ((used[id / 64] & (1L << (id % 64))) != 0)
                        {
                            ++count;
                        }
                    }

                    int[] ids = new int[count];
                    int id = 0;
                    while (id < GameData.animationCount)
                    {
                        if ((used[id / 64] & (1L << (id % 64))) != 0)
                        {
                            ids[index] = id;
                            ++index;
                        }

                        ++id;
                    }

                    // Stored on GameMain for the stage at 64 to read.
                    GameMain.animIds = ids;
                }
                else if (this.owner.progress == 64)
                {
                    Theme.loadAnimation("animation.bin", GameMain.animIds,
                            GameData.animationSets, GameData.animationTables);
                    Theme.tables = GameData.animationTables;
                }
                else if (this.owner.progress == 85)
                {
                    LevelState.init(GameMain.currentLevel);
                    GameData.loadLevel(GameMain.currentLevel);
                }
                else if (this.owner.progress == 96)
                {
                    this.owner.progress = 96;
                }

                while (deadline > System.currentTimeMillis())
                {
                    Thread.yield();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
