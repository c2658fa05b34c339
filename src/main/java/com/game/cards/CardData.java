/*
 * Loads every game table from one text file when the class is first used. The static block groups
 * lines into named tables of numbered rows. texts splits each row into an array, numbers parses
 * the rows into shorts, and the public arrays are indexed by row number. resetCards then uses the
 * start table to fill the card holders for a new run.
 */
package com.game.cards;

import app.game.GameData;
import com.engine.item.Bag;
import com.game.card.Card;
import com.game.card.CardSetA;
import com.game.card.CardSetB;
import com.game.card.CardSetC;
import com.game.card.Deck;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The item and monster tables, read from /cards.txt: "@name" starts a table, "row: values" fills a
 * row (numbers apart by spaces, texts by '|'). Cards (heroes, equipment, runes) and items (set 1 of
 * Card.create) are numbered apart.
 */
public final class CardData {
    /** By card id: 0 icon, 1 slot, 2 type, 3 sockets, 4 look frame, 5 attack, 6 defence, 7 dodge,
     * 8 crit (tenths of %), 9 speed, 10 price, 11 value shown for a rune, 12 level needed. */
    public static short[][] statTable;
    /** By card id: a hero's 0-4 cards; equipment's 9 card shown while transformed, 11 its look row of ids. */
    public static short[][] cardLinks;
    /** Column 1: row 0 the identifying item, 1-5 look layers, 21-24 the hero cards. */
    public static short[][] ids;
    /** By card id: name, description. */
    public static String[][] cardNames;
    /** By hero card id: two lines of info. */
    public static String[][] cardInfo;
    /** By item id: icon. */
    public static short[][] itemIcons;
    /** By item id: name, description. */
    public static String[][] itemNames;
    /** By item id: 0 material kind (0 enhance stone, 1-5 gem of slot kind-1, 6 luck charm), 1 type,
     * 2 price, 3 bag key group, 4 value (HP healed, box drop row, charm bonus %), 5 MP healed, 11 gain shown. */
    public static short[][] kinds;
    /** Box drops by drop row: card ids (A), item ids (B). */
    public static short[][] cardDrops;
    public static short[][] itemDrops;
    /** Rows 16-18: panel tabs (1 remain, 3 base); 26: 1 the level to return to; getValue reads column 1. */
    public static short[][] config;
    public static String[][] monsterNames;
    /** By monster table id: 1 target icon frame. */
    public static short[][] monsterFrames;
    /** Cards of a new run: set, id, count, quality, equipped. */
    private static short[][] start;

    static {
        // Maps each table name to its own table, which maps a row number to the raw text after the
        // colon.
        Hashtable tables = new Hashtable();
        Hashtable rows = null;
        String[] lines = GameData.readLines("/cards.txt");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("@")) {
                // Each @ line opens a new table, and later rows go into it until the next @ line.
                rows = new Hashtable();
                tables.put(line.substring(1), rows);
            } else {
                int colon = line.indexOf(':');
                // A line such as "12: 3 0 7" stores the text "3 0 7" under row 12; if a row number
                // repeats, the last one is kept.
                rows.put(Integer.valueOf(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
            }
        }
        statTable = numbers(tables, "statTable", 13);
        cardLinks = numbers(tables, "cardLinks", 12);
        ids = numbers(tables, "ids", 2);
        cardNames = texts(tables, "sprites", "\\|");
        cardInfo = texts(tables, "cardInfo", "\\|");
        itemIcons = numbers(tables, "itemIcons", 1);
        itemNames = texts(tables, "itemNames", "\\|");
        kinds = numbers(tables, "kinds", 12);
        cardDrops = numbers(tables, "dropsA", 0);
        itemDrops = numbers(tables, "dropsB", 0);
        config = numbers(tables, "config", 4);
        monsterNames = texts(tables, "monsterNames", "\\|");
        monsterFrames = numbers(tables, "monsterFrames", 2);
        start = numbers(tables, "start", 5);
    }

    private static String[][] texts(Hashtable tables, String name, String separator) {
        Hashtable rows = (Hashtable) tables.get(name);
        int size = 0;
        for (Enumeration e = rows.keys(); e.hasMoreElements();) {
            // The table is as long as the highest row number plus one, and rows missing from the
            // file stay null.
            size = Math.max(size, ((Integer) e.nextElement()).intValue() + 1);
        }
        String[][] table = new String[size][];
        for (Enumeration e = rows.keys(); e.hasMoreElements();) {
            Integer row = (Integer) e.nextElement();
            String text = (String) rows.get(row);
            // An empty row becomes an empty array rather than one empty string.
            table[row.intValue()] = text.length() == 0 ? new String[0] : text.split(separator);
        }
        return table;
    }

    /** Rows are at least width long, zeros filling the rest. */
    private static short[][] numbers(Hashtable tables, String name, int width) {
        String[][] text = texts(tables, name, "\\s+");
        short[][] table = new short[text.length][];
        for (int i = 0; i < text.length; i++) {
            if (text[i] != null) {
                // Rows shorter than width are padded with zeros, and longer rows keep all their
                // values: with width 4, "3 7" becomes {3, 7, 0, 0}.
                table[i] = new short[Math.max(width, text[i].length)];
                for (int j = 0; j < text[i].length; j++) {
                    // Each value must fit in a short, or parsing throws.
                    table[i][j] = Short.parseShort(text[i][j]);
                }
            }
        }
        return table;
    }

    /** 66 the revive item id, 67 the drop chance in %, 68 the EXP lost on returning after death, in %. */
    public static short getValue(int id) {
        // A config row with a single value reads 0 here, from the zero padding.
        return config[id][1];
    }

    /** Empties every card holder and hands out the cards of a new run. */
    public static void resetCards() {
        // The holders are emptied first, so the start cards are the only ones left.
        Bag.items.clear();
        Deck.cards.clear();
        CardSetA.cards.clear();
        CardSetB.cards.clear();
        CardSetC.cards.clear();
        for (int i = 0; i < start.length; i++) {
            Card card = Card.create((byte) start[i][0], start[i][1]);
            card.setCount(start[i][2]);
            if (card.getType() == 10) {
                // Only equipment takes the quality and the equipped flag from columns 3 and 4;
                // other rows ignore those columns.
                card.values[9] = start[i][3];
                card.flags[7] = (byte) start[i][4];
            }
            Bag.add(card);
        }
    }
}
