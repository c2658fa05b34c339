/*
 * Static state of a single popup menu. show splits the text into lines, counts the "@" choices and
 * takes a Layouter slot through MessageBox.place. moveUp and moveDown wrap cursor among the
 * choices. update, run by GameRenderer after the page's update, closes the menu on the confirm
 * key, and draw renders it through MessageBox.drawLines with the cursor's choice highlighted.
 */
package app.deck;

import app.game.Gfx;
import app.game.input.Input;
import com.ui.overlay.Layouter;
import platform.graphics.Graphics;

/**
 * The pages' key-driven popup menu. Its text is "|"-separated lines; lines starting with "@" are
 * the choices and the last choice is Cancel. The page acts on the choice under cursor when the
 * confirm key comes; the host closes the menu after that page update.
 */
public final class BattleScreen {
    public static boolean open;
    public static int layoutId = -1;
    public static int itemCount;
    public static int cursor;
    static String[] lines;
    static boolean fresh;

    /** Opens the menu beside (x, y). */
    public static void showMenu(String text, int x, int y) {
        show(text, x, y, false);
    }

    /** Opens a question in the middle of the screen. */
    public static void showDialog(String text) {
        show(text, 320, 180, true);
    }

    static void show(String text, int x, int y, boolean centred) {
        // Reopening releases the previous slot first, so the menu holds only one layout slot.
        if (open) {
            Layouter.release(layoutId);
        }
        lines = Gfx.split(text, "|");
        itemCount = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("@")) {
                itemCount++;
            }
        }
        cursor = 0;
        layoutId = MessageBox.place(lines, x, y, centred);
        open = true;
        fresh = true;
    }

    public static void moveUp() {
        // From the first choice, up wraps to the last; down from the last wraps back to 0.
        cursor = cursor > 0 ? cursor - 1 : itemCount - 1;
    }

    public static void moveDown() {
        cursor = cursor < itemCount - 1 ? cursor + 1 : 0;
    }

    /** The text of the choice under the cursor, without its marks. */
    public static String selectedText() {
        int choice = 0;
        for (int i = 0; i < lines.length; i++) {
            // choice counts only "@" lines, so cursor 1 picks the second choice even when other
            // lines sit between the choices.
            if (lines[i].startsWith("@") && choice++ == cursor) {
                return MessageBox.plain(lines[i]);
            }
        }
        return "";
    }

    /** Closes the menu once the page has acted on a confirm; a menu opened in that update stays. */
    static void update() {
        // show sets fresh, and every update clears it at the end. So the confirm press that opened
        // a menu cannot close it in the same update.
        if (open && !fresh && Input.isPressed(20480)) {
            open = false;
            Layouter.release(layoutId);
        }
        fresh = false;
    }

    static void draw(Graphics g) {
        if (open) {
            MessageBox.drawLines(g, lines, layoutId, cursor);
        }
    }
}
