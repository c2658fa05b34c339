/*
 * Builds the loaded map's size from LevelData and answers whether a pixel is walkable. The last
 * MapInfo built becomes the instance, and its tiles replace the static tiles array, so only one
 * map is live at a time.
 */
package com.engine.anim.map;

import com.ui.engine.level.LevelData;

/**
 * Size and tiles of the loaded map. width and height are in pixels, like the actor rectangles;
 * tiles holds one tile id per cell, row by row.
 */
public final class MapInfo {
    /**
     * This is static, so every MapInfo and MapView reads the tiles of the most recently built map.
     */
    public static byte[] tiles;
    static MapInfo instance;
    public int width;
    public int height;
    public int columns;
    public int rows;
    public int tileSize;

    MapInfo(LevelData data) {
        columns = data.columns;
        rows = data.rows;
        tileSize = data.tileSize;
        width = columns * tileSize;
        height = rows * tileSize;
        tiles = data.tiles;
        instance = this;
    }

    public static MapInfo getInstance() {
        return instance;
    }

    /**
     * Whether an actor may stand on pixel (x, y): inside the map and on a tile below
     * LevelData.SOLID.
     */
    public boolean isWalkable(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return false;
        }
        // The pixel is turned into a cell index. With tileSize 32 and 20 columns, pixel (70, 40)
        // falls in row 1, column 2, which is index 22.
        return tiles[y / tileSize * columns + x / tileSize] < LevelData.SOLID;
    }

    public void release() {
        tiles = null;
    }
}
