/*
 * Loads the text table lazily: the first get reads every NAME=text line, looks up the int value of
 * the public TextIds field named NAME by reflection, and stores the text at that position; later
 * calls only index the cached array.
 */
package app.game;

import app.text.TextIds;

/**
 * The text table: TextIds constant to text, read once from /texts.txt ("NAME=text" lines, UTF-8).
 */
public final class Strings {
    private static String[] texts;

    public static synchronized String get(int id) {
        if (texts == null) {
            // One slot per public TextIds field, so every id must be below that count; ids with no
            // line read back null.
            String[] table = new String[TextIds.class.getFields().length];
            String[] lines = GameData.readLines("/texts.txt");
            try {
                for (int i = 0; i < lines.length; i++) {
                    int eq = lines[i].indexOf('=');
                    // A repeated name keeps its last text; a line without '=' or with a name
                    // TextIds lacks makes the load throw.
                    table[TextIds.class.getField(lines[i].substring(0, eq)).getInt(null)] = lines[i].substring(eq + 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("texts.txt", e);
            }
            texts = table;
        }
        return texts[id];
    }
}
