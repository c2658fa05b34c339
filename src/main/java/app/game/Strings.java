package app.game;

import app.text.TextIds;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The text table: TextIds constant to text, read once from /texts.txt ("NAME=text" lines, UTF-8).
 */
public final class Strings {
    private static String[] texts;

    public static synchronized String get(int id) {
        if (texts == null) {
            String[] table = new String[TextIds.class.getFields().length];
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(Strings.class.getResourceAsStream("/texts.txt"), "UTF-8"));
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    int eq = line.indexOf('=');
                    if (eq > 0 && !line.startsWith("#")) {
                        table[TextIds.class.getField(line.substring(0, eq)).getInt(null)] = line.substring(eq + 1);
                    }
                }
                in.close();
            } catch (Exception e) {
                throw new RuntimeException("texts.txt", e);
            }
            texts = table;
        }
        return texts[id];
    }
}
