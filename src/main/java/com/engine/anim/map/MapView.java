/*
 * Builds the map layer from LevelData and draws only the visible cells. update must run before
 * draw, because draw loops over the bounds that update stores. Building a view starts an
 * eight-frame black fade, which drawOverlay thins and counts down once per frame; init cancels it.
 */
package com.engine.anim.map;

import com.ui.engine.level.LevelData;
import platform.display.GameCanvas;
import platform.graphics.Graphics;

/**
 * Draws the loaded map as plain coloured tiles. update picks the cells under the 640x360 view at
 * the camera's scroll position; draw fills them.
 */
public final class MapView {
    /** Frames left of the fade-in that drawOverlay lays over a newly shown map. */
    static int fadeFrames;
    public MapInfo layer;
    int[] colors;
    int firstColumn;
    int firstRow;
    int lastColumn;
    int lastRow;

    public MapView(LevelData data) {
        layer = new MapInfo(data);
        colors = data.colors;
        // At 30 alpha per frame, eight frames start nearly opaque, at alpha 240.
        fadeFrames = 8;
    }

    public static void init() {
        fadeFrames = 0;
    }

    public void update(int scrollX, int scrollY, boolean full) {
        int size = layer.tileSize;
        firstColumn = Math.max(0, scrollX / size);
        firstRow = Math.max(0, scrollY / size);
        // 639 and 359 are the last pixel column and row of the 640x360 view. With scrollX 100 and
        // size 32, the columns run from 3 to 739/32 = 23, capped at the map's last column.
        lastColumn = Math.min(layer.columns - 1, (scrollX + 639) / size);
        lastRow = Math.min(layer.rows - 1, (scrollY + 359) / size);
    }

    /**
     * Alternate cells are drawn a shade darker so that scrolling shows on even ground.
     */
    public void draw(Graphics g, int scrollX, int scrollY) {
        int size = layer.tileSize;
        byte[] tiles = MapInfo.tiles;
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int color = colors[tiles[row * layer.columns + column]];
                // Each channel loses its own top nibble, and no borrow crosses channels. For
                // example, 0x80C040 minus 0x080C04 gives 0x78B43C.
                g.setColor((row + column & 1) == 0 ? color : color - (color >> 4 & 0x0f0f0f));
                g.fillRect(column * size - scrollX, row * size - scrollY, size, size);
            }
        }
    }

    public static void drawOverlay(Graphics g) {
        if (fadeFrames > 0) {
            // Colour 0 with alpha fadeFrames*30 is a black veil that falls from 240 by 30 each
            // frame.
            g.fillTranslucentRect(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT, fadeFrames * 30 << 24);
            fadeFrames--;
        }
    }
}
