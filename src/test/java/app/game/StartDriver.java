/*
 * Replays a text script of input steps against the running activity and prints the game state and
 * current screen class after each step. Host.start launches the activity, each line that is not
 * blank and not a # comment is split on whitespace and passed to Host.step, and host.stop always
 * runs at the end.
 */
package app.game;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: starts the activity in Robolectric and replays the steps file named by
 * -Dsteps (tap X Y, drag X1 Y1 X2 Y2, key CODE, wait MS, shot NAME), printing the state and
 * screen after each step. It plays the host's part only.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {
    @Test
    public void run() throws Exception {
        Host host = Host.start();
        try (BufferedReader in = new BufferedReader(new FileReader(System.getProperty("steps", "steps/to-menu.txt")))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.trim().split("\\s+");
                // A blank line splits to a single empty word, which isEmpty catches.
                if (w[0].isEmpty() || w[0].startsWith("#")) {
                    continue;
                }
                host.step(w);
                System.out.println(line.trim() + " -> state " + GameMain.state + " "
                        + (GameMain.currentScreen == null ? "null" : GameMain.currentScreen.getClass().getSimpleName()));
            }
        } finally {
            host.stop();
        }
    }
}
