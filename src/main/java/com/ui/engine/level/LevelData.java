/*
 * Builds one level's tile grid from a text file. create gives an empty object, and load reads the
 * file's lines in order: it sizes the grid, sets the tile colours and fills the rows from top to
 * bottom.
 */
package com.ui.engine.level;

import app.game.GameData;

/**
 * The tile map of one level, read from the "size", "colors" and "row" lines of
 * /data/level&lt;n&gt;.txt. Each row character is a tile: its index in TILES is the tile id.
 */
public final class LevelData {
    /** Tile characters by id; ids from SOLID on cannot be walked on. */
    public static final String TILES = ".,=o#~";
    public static final int SOLID = 4;
    public int columns;
    public int rows;
    public int tileSize;
    public byte[] tiles;
    /** RGB colour of each tile id. */
    public int[] colors = new int[TILES.length()];

    public static LevelData create() {
        return new LevelData();
    }

    public void load(int level) {
        String[] lines = GameData.readLines("/data/level" + level + ".txt");
        int row = 0;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("size ")) {
                // The size line gives columns, rows and tile size; the grid is allocated here, so
                // this line must come before any row line.
                short[] size = GameData.numbers(line);
                columns = size[0];
                rows = size[1];
                tileSize = size[2];
                tiles = new byte[columns * rows];
            } else if (line.startsWith("colors ")) {
                String[] parts = line.split("\\s+");
                for (int j = 1; j < parts.length; j++) {
                    // Colours are hex values given in tile-id order: the first colours '.' and the
                    // fifth colours '#'.
                    colors[j - 1] = Integer.parseInt(parts[j], 16);
                }
            } else if (line.startsWith("row ")) {
                String text = line.substring(4);
                for (int column = 0; column < columns; column++) {
                    // Rows fill in file order at row * columns, so column 4 of the third row line
                    // on a 10-wide map lands at index 24. A character not in TILES becomes -1, and
                    // a row shorter than columns throws.
                    tiles[row * columns + column] = (byte) TILES.indexOf(text.charAt(column));
                }
                row++;
            }
        }
    }
}
