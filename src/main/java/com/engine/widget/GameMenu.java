/*
 * The menu is set up with load, then layout, then setArea, because layout sizes rows from labels
 * and build places them inside bounds. Once open, it takes touches through handleTouch and keys
 * through update. Either path calls choose, which closes the menu and the GameMain menu panel
 * before acting on the entry.
 */
package com.engine.widget;

import app.game.GameMain;
import app.game.Gfx;
import app.game.input.Input;
import app.game.panel.SlotPanel;
import app.game.save.SaveData;
import com.ui.overlay.Bounds;
import com.ui.overlay.Entity;
import platform.graphics.Graphics;

/**
 * The in-game menu: a title with the level and a column of entries (resume, bag, save, main
 * menu), chosen by a tap or by up/down and confirm. A modal menu keeps touches outside it;
 * otherwise a tap outside closes it.
 */
public class GameMenu extends Entity {
    public static boolean enabled = true;
    public boolean modal;
    String[] labels;
    Bounds[] rows;
    boolean open;
    int cursor;
    /**
     * -1 means no entry is held down.
     */
    int pressed = -1;
    short level;

    public void load() {
        labels = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u80cc\u5305", "\u4fdd\u5b58\u8fdb\u5ea6", "\u8fd4\u56de\u4e3b\u83dc\u5355"};
    }

    public void layout() {
        rows = new Bounds[labels.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Bounds(0, 0, 0, 0);
        }
    }

    /** Places the entries in the lower part of the area, below the title. */
    public void build() {
        // The title takes the top fifth. The rest is split into rows + 1 bands. With bounds y 0
        // and height 300, top is 60, h is 240 / 5 = 48, and entry i sits at 84 + 48i with height
        // 44.
        int top = bounds.getY() + bounds.getHeight() / 5;
        int h = (bounds.getHeight() - (top - bounds.getY())) / (rows.length + 1);
        for (int i = 0; i < rows.length; i++) {
            rows[i].set(bounds.getX() + bounds.getWidth() / 6, top + i * h + h / 2, bounds.getWidth() * 2 / 3, h - 4);
        }
    }

    public void setArea(Bounds area) {
        bounds = area;
        build();
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        cursor = 0;
        pressed = -1;
    }

    public void setLevel(short level) {
        this.level = level;
    }

    public void reset() {
        setOpen(false);
    }

    public boolean handleTouch(int x, int y, byte action) {
        if (!open) {
            return false;
        }
        // The last entry containing the point wins.
        int row = -1;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(x, y)) {
                row = i;
            }
        }
        if (action == 0 && row >= 0) {
            pressed = row;
            cursor = row;
        } else if (action == 1) {
            // An entry is chosen only when the touch goes up on the same entry it went down on.
            if (row >= 0 && row == pressed) {
                choose(row);
            } else if (!modal && !bounds.contains(x, y)) {
                close();
            }
            pressed = -1;
        }
        // True means the touch was used: it was on an entry, inside the area, or the menu is
        // modal.
        return row >= 0 || modal || bounds.contains(x, y);
    }

    public void update() {
        if (Input.isPressed(1)) {
            // Moving up from the first entry wraps round to the last, for example cursor 0 becomes
            // 3.
            cursor = (cursor + rows.length - 1) % rows.length;
        } else if (Input.isPressed(2)) {
            cursor = (cursor + 1) % rows.length;
        } else if (Input.isPressed(20480)) {
            choose(cursor);
        }
    }

    void close() {
        setOpen(false);
        GameMain.menuPanel.setVisible(false);
        GameMain.menuCloseButton.setVisible(false);
    }

    void choose(int row) {
        // The menu closes first, so its panel and close button are hidden before the screen
        // changes or the tip shows.
        close();
        if (row == 1) {
            GameMain.setScreen(12);
        } else if (row == 2) {
            SaveData.save(SlotPanel.currentSlot);
            GameMain.showTip("\u8fdb\u5ea6\u5df2\u4fdd\u5b58");
        } else if (row == 3) {
            // a guide of the level left behind would hold the menu's touches
            GameMain.guideActive = false;
            GameMain.setScreen(2);
        }
    }

    @Override
    public void draw(Graphics g) {
        if (!open) {
            return;
        }
        int cx = bounds.getX() + bounds.getWidth() / 2;
        // level is shown plus one, so level 0 appears as 1.
        Gfx.drawString(g, "\u7b2c" + (level + 1) + "\u5173", cx, bounds.getY() + bounds.getHeight() / 10, Graphics.HCENTER | Graphics.VCENTER, 0xFFE45F, 0x444444);
        for (int i = 0; i < rows.length; i++) {
            Bounds r = rows[i];
            g.setColor(i == cursor ? 0x8A5A20 : 0x3A3A3A);
            g.fillRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
            Gfx.drawString(g, labels[i], cx, r.getY() + r.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER, 0xFFFFFF, 0);
        }
    }
}
