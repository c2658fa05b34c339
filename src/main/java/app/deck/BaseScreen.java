/*
 * Keeps a page's grid focus: slot groups hold cells indexed [row][col], and focusGroup together
 * with each group's focusCol and focusRow names the focused cell, whose entity is mirrored in
 * selected. update reads one direction key and calls move. move walks the row or column past empty
 * cells. When it runs off the top or bottom, it scrolls a group that has items, or hands the focus
 * to another group through enter. Every path that changes focus ends in selectCell, which sets the
 * focus and selected together.
 */
package app.deck;

import app.game.GameMain;
import app.game.input.Input;
import com.ui.overlay.CardSlot;
import com.ui.overlay.CardView;
import com.ui.overlay.Entity;
import com.ui.overlay.Layouter;
import com.ui.overlay.SlotGroup;
import platform.graphics.Graphics;

/**
 * Base of the pages that GameRenderer hosts: slot groups of focusable cells [row][col] and the
 * selected cell, which the direction keys move (up and down also into the group above or below,
 * and they scroll a card list), a card tooltip (cardInfo) and a spark burst (camera).
 */
public abstract class BaseScreen {
    public SlotGroup[] slotGroups;
    public Entity selected;
    public Entity focusEntity;
    public int focusGroup;
    public CardView cardInfo;
    public SparkBurst camera;

    public void init() {
        // init must run before move or dispose, since both call refreshPreview, which uses
        // cardInfo.
        cardInfo = new CardView((byte) 3, 6);
        camera = new SparkBurst();
    }

    public void handleInput(int x, int y, byte action) {
    }

    /** Draws the slot groups; the page draws over them, and GameRenderer the popups over the page. */
    public void render(Graphics g) {
        for (int i = 0; i < slotGroups.length; i++) {
            if (slotGroups[i] != null) {
                slotGroups[i].draw(g);
            }
        }
    }

    /** Closes the tooltip and the popups of the page. */
    public void dispose() {
        // The tooltip is hidden first. The menu's slot is then released here rather than through
        // BattleScreen.update, so a menu left open by the page does not outlive the page.
        refreshPreview();
        if (BattleScreen.open) {
            BattleScreen.open = false;
            Layouter.release(BattleScreen.layoutId);
        }
        if (MessageBox.open) {
            MessageBox.close();
        }
    }

    public void update() {
        // Only one direction is taken per update, tested in the order up, down, left, right.
        if (Input.isPressed(1)) {
            move(0, -1);
        } else if (Input.isPressed(2)) {
            move(0, 1);
        } else if (Input.isPressed(4)) {
            move(-1, 0);
        } else if (Input.isPressed(8)) {
            move(1, 0);
        }
    }

    /** Left and right stay in the row; up and down leave the group at its edge. */
    void move(int dx, int dy) {
        // Guards an empty group list or a null focused group; focusGroup itself must already be in
        // range.
        if (slotGroups.length == 0 || slotGroups[focusGroup] == null) {
            return;
        }
        SlotGroup s = slotGroups[focusGroup];
        int col = s.focusCol + dx;
        int row = s.focusRow + dy;
        // Exactly one of dx and dy is nonzero, and null cells in that direction are jumped. From
        // column 1 with column 2 empty, dx 1 lands on column 3.
        while (row >= 0 && row < s.cells.length && col >= 0 && col < s.columns && s.cells[row][col] == null) {
            col += dx;
            row += dy;
        }
        // Running off the left or right edge does nothing, so horizontal moves never scroll or
        // change group.
        if (col < 0 || col >= s.columns) {
            return;
        }
        if (row >= 0 && row < s.cells.length) {
            selectCell(focusGroup, col, row);
        } else if (s.items != null && scroll(s, dy)) {
            selectCell(focusGroup, s.focusCol, s.focusRow);
        } else {
            // Otherwise the groups are tried one by one in dy's direction, skipping null groups
            // and groups with no filled cell. If none takes the focus, it stays where it was.
            for (int g = focusGroup + dy; g >= 0 && g < slotGroups.length; g += dy) {
                if (enter(g, s.focusCol, dy)) {
                    break;
                }
            }
        }
        // The tooltip is hidden on every move that passes the side-edge check, even when the focus
        // did not change.
        refreshPreview();
    }

    /** Scrolls a card list one row; false at its end. */
    boolean scroll(SlotGroup s, int dy) {
        // Rows of cards, rounded up: 10 items in 4 columns give 3 rows.
        int rows = (s.items.length + s.columns - 1) / s.columns;
        int page = s.scrollPage + dy;
        // The last valid page shows the final visibleRows rows. With 3 rows and 2 visible, pages 0
        // and 1 pass. With fewer rows than visibleRows, no page passes.
        if (page < 0 || page > rows - s.visibleRows) {
            return false;
        }
        s.scrollPage = page;
        s.refresh();
        return true;
    }

    /** Selects the cell of group g nearest to column col in its first (down) or last (up) row. */
    boolean enter(int g, int col, int dy) {
        SlotGroup s = slotGroups[g];
        if (s == null) {
            return false;
        }
        // Rows are walked from the entry side: top-down when moving down and bottom-up when moving
        // up, so the first row with any filled cell wins.
        for (int r = dy > 0 ? 0 : s.cells.length - 1; r >= 0 && r < s.cells.length; r += dy) {
            for (int d = 0; d < s.columns; d++) {
                // Columns are tried at growing distance d from col, left before right. For col 2
                // the order is 2, then 1 and 3, then 0 and 4.
                for (int c = col - d; c <= col + d; c += d == 0 ? 1 : 2 * d) {
                    if (c >= 0 && c < s.columns && s.cells[r][c] != null) {
                        selectCell(g, c, r);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void selectCell(int group, int col, int row) {
        focusGroup = group;
        slotGroups[group].focusCol = col;
        slotGroups[group].focusRow = row;
        // The caller must pass a row and column inside the group's cells.
        selected = slotGroups[group].cells[row][col];
    }

    /** Takes the focused cell as the selection again when none is left; a touched cell stays selected. */
    public void refreshTotals() {
        if (selected == null) {
            // Reads the stored focus of the current group, so that group must be non-null and its
            // focusRow and focusCol must lie inside cells.
            SlotGroup s = slotGroups[focusGroup];
            selected = s.cells[s.focusRow][s.focusCol];
        }
    }

    /** Fits the shown names and counts of the card cells to their cards. */
    public void refreshCounts() {
        for (int g = 0; g < slotGroups.length; g++) {
            // The null check sits in the row loop's condition, so a null group simply contributes
            // no rows.
            for (int r = 0; slotGroups[g] != null && r < slotGroups[g].cells.length; r++) {
                for (int c = 0; c < slotGroups[g].columns; c++) {
                    if (slotGroups[g].cells[r][c] instanceof CardSlot) {
                        ((CardSlot) slotGroups[g].cells[r][c]).refresh();
                    }
                }
            }
        }
    }

    /** Shows the card lists again from their scroll rows and keeps the focused cell selected. */
    public void refreshList() {
        for (int g = 0; g < slotGroups.length; g++) {
            if (slotGroups[g] != null) {
                slotGroups[g].refresh();
            }
        }
        // After the groups rebuild their cells, a cleared selection is taken again from the focus.
        refreshTotals();
    }

    /** Hides the card tooltip. */
    public void refreshPreview() {
        cardInfo.hide();
    }

    /** The frame round the selected cell. */
    public void drawCursor(Graphics g) {
        // Nothing is drawn when there is no selection or the selected entity is hidden.
        if (selected != null && selected.isVisible()) {
            g.setColor(0xFFD040);
            // The frame starts one pixel up and left of the bounds and is one pixel wider and
            // taller, so it surrounds the cell.
            g.drawRect(selected.bounds.getX() - 1, selected.bounds.getY() - 1, selected.bounds.getWidth() + 1, selected.bounds.getHeight() + 1, 2);
        }
    }

    /**
     * Both drawing hooks only draw the cursor here; an overriding page decides whether the cursor
     * goes before or after its own drawing.
     */
    public void drawBackground(Graphics g) {
        drawCursor(g);
    }

    public void drawUi(Graphics g) {
        drawCursor(g);
    }
}
