/*
 * Static state of one modal box. show splits the text at "|", sizes the box with place to the
 * widest plain line, and keeps the Layouter slot in slot. draw paints it through drawLines, and
 * close releases the slot. place, frame, drawLines and plain are shared with BattleScreen, so both
 * popups get the same box, 20-pixel lines and 12-pixel side margins.
 */
package app.deck;

import app.game.Gfx;
import com.ui.font.Font;
import com.ui.overlay.Layouter;
import com.ui.overlay.TextLabel;
import platform.graphics.Graphics;

/**
 * The pages' modal message box in the middle of the screen; a key or a touch closes it. "|" breaks
 * the text into lines, "#Equip_Red#" or "#Equip_Green#" colours its line, other "#...#" marks
 * (item icons) are left out and a "-" line is a rule. BattleScreen draws its menus the same way.
 */
public final class MessageBox {
    public static boolean open;
    static final Font font = new Font(Graphics.DEFAULT_SIZE);
    static String[] lines;
    static int slot = -1;

    public static void show(String text) {
        // A second show replaces the first box, releasing its slot so slots do not pile up.
        if (open) {
            Layouter.release(slot);
        }
        lines = Gfx.split(text, "|");
        // Centred on the point (320, 180), the same point showDialog uses.
        slot = place(lines, 320, 180, true);
        open = true;
    }

    static void close() {
        open = false;
        Layouter.release(slot);
    }

    static void draw(Graphics g) {
        if (open) {
            drawLines(g, lines, slot, -1);
        }
    }

    /**
     * Takes a popup slot that fits the lines, centred on the screen or beside the anchor (x, y).
     * Its group 3 is one that the Layouter places but does not draw: frame draws it over the page.
     */
    static int place(String[] lines, int x, int y, boolean centred) {
        int w = 0;
        for (int i = 0; i < lines.length; i++) {
            w = Math.max(w, font.stringWidth(plain(lines[i])));
        }
        // The 24 extra pixels give a 12-pixel margin on each side. Height is 20 pixels per line
        // plus 4, so three lines give a box 64 pixels high.
        w += 24;
        int h = lines.length * 20 + 4;
        if (centred) {
            // The top left lies half the box up and left of (x, y): a 200 by 64 box at (320, 180)
            // starts at (220, 148).
            return Layouter.allocateSlot(x, y, x - w / 2, y - h / 2, w, h, 0, true, 3);
        }
        return Layouter.placeSlot(x, y, w, h, 10, 0, false, 3);
    }

    /** Draws the box of a shown popup slot. */
    static boolean frame(Graphics g, int slot) {
        // The slot counts as shown only when its property 0 is 1. A slot of -1 is never drawn, and
        // the false result tells callers to skip the contents.
        if (slot < 0 || Layouter.get(slot, (byte) 0) != 1) {
            return false;
        }
        int x = Layouter.get(slot, (byte) 1);
        int y = Layouter.get(slot, (byte) 2);
        // Properties 1 to 4 are read as x, y, width and height.
        Gfx.fillRect(g, x, y, Layouter.get(slot, (byte) 3), Layouter.get(slot, (byte) 4), 0xE0182028);
        g.setColor(0xB09050);
        g.drawRect(x, y, Layouter.get(slot, (byte) 3), Layouter.get(slot, (byte) 4), 2);
        return true;
    }

    /** Draws the lines in the slot's box; choice number mark (the "@" lines) is highlighted. */
    static void drawLines(Graphics g, String[] lines, int slot, int mark) {
        if (!frame(g, slot)) {
            return;
        }
        int x = Layouter.get(slot, (byte) 1) + 12;
        int y = Layouter.get(slot, (byte) 2) + 4;
        int w = Layouter.get(slot, (byte) 3) - 24;
        int choice = 0;
        for (int i = 0; i < lines.length; i++, y += 20) {
            String line = lines[i];
            // The "@" test comes first, so choice counts only choice lines; mark -1 from draw
            // highlights none.
            if (line.startsWith("@") && choice++ == mark) {
                Gfx.fillRect(g, x - 6, y, w + 12, 20, 0x90E0A020);
            }
            if (line.equals("-")) {
                g.setColor(0x808080);
                g.drawLine(x, y + 10, x + w, y + 10);
            } else {
                // The colour mark may sit anywhere in the line, and red is checked before green.
                int color = line.indexOf("#Equip_Red#") >= 0 ? 0xFF4040 : line.indexOf("#Equip_Green#") >= 0 ? 0x40FF40 : 0xFFFFFF;
                Gfx.drawString(g, plain(line), x, y + 2, Graphics.LEFT | Graphics.TOP, color, 0);
            }
        }
    }

    /** The line without its "@" and "#...#" marks. */
    static String plain(String line) {
        return TextLabel.plain(line.startsWith("@") ? line.substring(1) : line);
    }
}
