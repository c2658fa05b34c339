/*
 * Loads animation sets from a line-based text file on demand: loadAnimation reads every line, then
 * makes three passes, first recording which table and which A lines each missing set id uses, then
 * building only the frame tables those sets need, then turning the A lines into action arrays and
 * storing a new Theme per id. A Theme just holds its table, actions and repeats until release
 * drops them.
 */
package com.ui.theme;

import app.game.GameData;
import com.engine.anim.AnimTable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One animation set: numbered actions over one AnimTable. An action is a list of {frame, ticks}
 * pairs and a repeat count (-1 for ever, 0 once, n: n more times). The static side loads sets.
 */
public class Theme {
    /** The table set in use; callers swap it around their drawing. */
    public static AnimTable[] tables;

    public AnimTable table;
    public short[][] actions;
    public byte[] repeats;

    public Theme(AnimTable table, short[][] actions, byte[] repeats) {
        this.table = table;
        this.actions = actions;
        this.repeats = repeats;
    }

    /**
     * Drops only this set's references; the AnimTable may still be held in the table array and by
     * other sets built over it.
     */
    public void release() {
        table = null;
        actions = null;
        repeats = null;
    }

    /**
     * Reads the text file (classpath root) and fills sets[id] for every id not loaded yet, and
     * tables[t] for each table those sets draw from. Lines: "T t" starts table t, "F x,y,w,h,argb
     * ..." adds a frame to it (argb in hex, six digits opaque); "S id[,id...] t" starts a set over
     * table t, "A repeat f:ticks ..." adds its next action; lines starting with '#' are comments.
     */
    public static void loadAnimation(String file, int[] ids, Theme[] sets, AnimTable[] tables) {
        List<String[]> lines = new ArrayList<String[]>();
        for (String line : GameData.readLines("/" + file)) {
            // Tokens split on whitespace, so a line must start with its tag: a leading space gives
            // an empty first token and the line matches no branch, which is also how '#' comment
            // lines end up skipped.
            lines.add(line.split("\\s+"));
        }
        // wanted maps each missing id to its table id, -1 until an S line names it; ids already
        // present in sets are never reloaded.
        HashMap<Integer, Integer> wanted = new HashMap<Integer, Integer>();
        for (int id : ids) {
            if (sets[id] == null) {
                wanted.put(id, -1);
            }
        }
        // Sets first, so that only the tables they use are read.
        HashMap<Integer, List<String[]>> actionsOf = new HashMap<Integer, List<String[]>>();
        List<String[]> current = null;
        for (String[] l : lines) {
            if (l[0].equals("S")) {
                current = null;
                // All wanted ids on one S line share one action list; if none of them is wanted,
                // current stays null and the A lines that follow are dropped.
                for (String id : l[1].split(",")) {
                    if (wanted.containsKey(Integer.valueOf(id))) {
                        if (current == null) {
                            current = new ArrayList<String[]>();
                        }
                        wanted.put(Integer.valueOf(id), Integer.valueOf(l[2]));
                        actionsOf.put(Integer.valueOf(id), current);
                    }
                }
            } else if (l[0].equals("T")) {
                // A T line ends the action block of the set before it, so its frames are never
                // read as actions.
                current = null;
            } else if (l[0].equals("A") && current != null) {
                current.add(l);
            }
        }
        List<int[]> frames = null;
        int tableId = -1;
        // Runs one step past the end with a synthetic T line so the frames of the last table in
        // the file are flushed.
        for (int i = 0; i <= lines.size(); i++) {
            String[] l = i < lines.size() ? lines.get(i) : new String[]{"T"};
            if (l[0].equals("T") || l[0].equals("S")) {
                if (frames != null) {
                    // Writes to the tables argument, which shadows the static tables field.
                    tables[tableId] = new AnimTable(frames.toArray(new int[frames.size()][]));
                }
                frames = null;
                if (l[0].equals("T") && l.length > 1) {
                    tableId = Integer.parseInt(l[1]);
                    // Frames are collected only for a table not loaded yet and named by some
                    // wanted set; F lines of other tables are skipped.
                    if (tables[tableId] == null && wanted.containsValue(tableId)) {
                        frames = new ArrayList<int[]>();
                    }
                }
            } else if (l[0].equals("F") && frames != null) {
                int[] parts = new int[(l.length - 1) * 5];
                for (int p = 1; p < l.length; p++) {
                    String[] v = l[p].split(",");
                    for (int k = 0; k < 4; k++) {
                        parts[(p - 1) * 5 + k] = Integer.parseInt(v[k]);
                    }
                    // Parsed as a long because eight-digit colours overflow parseInt; six digits
                    // or fewer get alpha FF, so ff0000 becomes 0xFFFF0000.
                    parts[(p - 1) * 5 + 4] = (int) (Long.parseLong(v[4], 16) | (v[4].length() <= 6 ? 0xFF000000L : 0));
                }
                frames.add(parts);
            }
        }
        for (Integer id : actionsOf.keySet()) {
            List<String[]> list = actionsOf.get(id);
            short[][] actions = new short[list.size()][];
            byte[] repeats = new byte[list.size()];
            for (int a = 0; a < actions.length; a++) {
                String[] l = list.get(a);
                repeats[a] = Byte.parseByte(l[1]);
                // Each f:ticks token fills one pair: "A -1 3:2 4:2" gives repeat -1 and the action
                // {3, 2, 4, 2}.
                actions[a] = new short[(l.length - 2) * 2];
                for (int s = 2; s < l.length; s++) {
                    String[] v = l[s].split(":");
                    actions[a][(s - 2) * 2] = Short.parseShort(v[0]);
                    actions[a][(s - 2) * 2 + 1] = Short.parseShort(v[1]);
                }
            }
            sets[id] = new Theme(tables[wanted.get(id)], actions, repeats);
        }
    }
}
