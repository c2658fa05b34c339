/*
 * The static initializer reads world.txt once, on first use of the class. It sorts lines by their
 * first word into tips, headlines, guide texts, guides, the animation count and base, level
 * animation rows and the actor type table. loadLevel reads one level file and rebuilds the actor,
 * script and quest-event arrays. It also replaces GameMain's per-actor arrays at the new actor
 * count. readLines and numbers are the shared parsers, and lines with other first words are
 * ignored.
 */
package app.game;

import com.engine.anim.AnimTable;
import com.engine.quest.Mission;
import com.engine.quest.QuestState;
import com.ui.theme.Theme;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Static game tables read from /data/world.txt, and the actor, script and event tables of the
 * loaded level (/data/level&lt;n&gt;.txt, read by loadLevel).
 */
public final class GameData {
    /**
     * actorOffsets[i] is i times this length.
     */
    static final int RECORD_LENGTH = 14;
    public static String[] tips;
    public static String[] headlines;
    public static int[][] guides;
    public static String[] guideTexts;
    public static int animationCount;
    public static short baseAnimation;
    public static short[][] levelAnimations;
    public static Theme[] animationSets;
    public static AnimTable[] animationTables;
    public static short[] actorTypes;
    public static short[] actorData;
    public static int[] actorOffsets;
    public static int actorCount;
    public static int scriptCount;
    public static short[] scriptLengths;
    public static short[] scriptActorCounts;
    public static short[][] scriptActors;
    public static short[][] scriptSteps;

    static {
        Vector tipList = new Vector();
        Vector headlineList = new Vector();
        Vector textList = new Vector();
        Vector guideList = new Vector();
        Vector levelList = new Vector();
        String[] lines = readLines("/data/world.txt");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The text after the first space; only the three text kinds use it.
            String value = line.substring(line.indexOf(' ') + 1);
            if (line.startsWith("tip ")) {
                tipList.addElement(value);
            } else if (line.startsWith("headline ")) {
                headlineList.addElement(value);
            } else if (line.startsWith("guidetext ")) {
                textList.addElement(value);
            } else if (line.startsWith("guide ")) {
                short[] data = numbers(line);
                int[] guide = new int[data.length];
                for (int j = 0; j < data.length; j++) {
                    guide[j] = data[j];
                }
                guideList.addElement(guide);
            } else if (line.startsWith("anim ")) {
                short[] data = numbers(line);
                // A later anim line overwrites the count and base. The count sizes the two
                // animation arrays below, and with no anim line both are empty.
                animationCount = data[0];
                baseAnimation = data[1];
            } else if (line.startsWith("levelanim ")) {
                levelList.addElement(numbers(line));
            } else if (line.startsWith("types ")) {
                actorTypes = numbers(line);
            }
        }
        // Each list becomes a fixed array, so a kind with no lines gets an empty array;
        // actorTypes, however, stays null without a types line.
        tips = new String[tipList.size()];
        tipList.copyInto(tips);
        headlines = new String[headlineList.size()];
        headlineList.copyInto(headlines);
        guideTexts = new String[textList.size()];
        textList.copyInto(guideTexts);
        guides = new int[guideList.size()][];
        guideList.copyInto(guides);
        levelAnimations = new short[levelList.size()][];
        levelList.copyInto(levelAnimations);
        animationSets = new Theme[animationCount];
        animationTables = new AnimTable[animationCount];
    }

    /**
     * Reads the level's actor records, scripts and quest events. Each actor record is 14 shorts
     * (see RECORD_LENGTH); a script step is 4 shorts: step, script actor order, action, argument.
     * An event is an id (a QuestState.flags index) and a mission: the first entry of the run
     * starts the mission and marks the event fired (eventStates 1).
     */
    public static void loadLevel(int level) {
        Vector actors = new Vector();
        Vector scripts = new Vector();
        Vector steps = new Vector();
        Vector events = new Vector();
        String[] lines = readLines("/data/level" + level + ".txt");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("actor ")) {
                actors.addElement(numbers(lines[i]));
            } else if (lines[i].startsWith("script ")) {
                scripts.addElement(numbers(lines[i]));
            } else if (lines[i].startsWith("step ")) {
                steps.addElement(numbers(lines[i]));
            } else if (lines[i].startsWith("event ")) {
                events.addElement(numbers(lines[i]));
            }
        }
        actorCount = actors.size();
        // Records are packed back to back, so actor 2 starts at offset 28.
        actorData = new short[actorCount * RECORD_LENGTH];
        actorOffsets = new int[actorCount];
        for (int i = 0; i < actorCount; i++) {
            actorOffsets[i] = i * RECORD_LENGTH;
            // Exactly 14 shorts are copied per actor: an actor line needs at least 14 numbers, and
            // extra ones are dropped.
            System.arraycopy((short[]) actors.elementAt(i), 0, actorData, actorOffsets[i], RECORD_LENGTH);
        }
        // New arrays indexed by actor number replace those of the previous level.
        GameMain.actorSlotByIndex = new short[actorCount];
        GameMain.actorTileMasks = new long[actorCount];

        scriptCount = scripts.size();
        scriptLengths = new short[scriptCount];
        scriptActorCounts = new short[scriptCount];
        scriptActors = new short[scriptCount][];
        scriptSteps = new short[scriptCount][];
        for (int i = 0; i < scriptCount; i++) {
            short[] script = (short[]) scripts.elementAt(i);
            // A script line is its length followed by its actor ids, so its actor count is the
            // line's number count minus one.
            scriptLengths[i] = script[0];
            scriptActorCounts[i] = (short) (script.length - 1);
            scriptActors[i] = new short[script.length - 1];
            System.arraycopy(script, 1, scriptActors[i], 0, script.length - 1);
            int count = 0;
            // Two passes over the step lines. The first counts those whose first number is this
            // script's index, and the second copies their four remaining numbers in file order. So
            // three steps for script 1 give scriptSteps[1] 12 shorts.
            for (int j = 0; j < steps.size(); j++) {
                if (((short[]) steps.elementAt(j))[0] == i) {
                    count++;
                }
            }
            scriptSteps[i] = new short[count * 4];
            count = 0;
            for (int j = 0; j < steps.size(); j++) {
                short[] step = (short[]) steps.elementAt(j);
                if (step[0] == i) {
                    // The leading script index is skipped, so a step line needs 5 numbers.
                    System.arraycopy(step, 1, scriptSteps[i], count, 4);
                    count += 4;
                }
            }
        }

        // The event arrays are replaced on every load and sized to this level's events.
        QuestState.eventIds = new short[events.size()];
        QuestState.eventArgs = new short[events.size()];
        QuestState.eventStates = new byte[events.size()];
        for (int i = 0; i < events.size(); i++) {
            short[] event = (short[]) events.elementAt(i);
            QuestState.eventIds[i] = event[0];
            QuestState.eventArgs[i] = event[1];
            // flags outlives the load, so an event whose flag is already set stays in state 0 and
            // does not restart its mission. A repeated event id in one file fires only its first
            // line.
            if (!QuestState.flags[event[0]]) {
                QuestState.flags[event[0]] = true;
                QuestState.eventStates[i] = 1;
                Mission.missions[event[1]].status = 1;
            }
        }
    }

    /**
     * The non-empty lines of a UTF-8 resource that do not start with '#', trimmed.
     */
    public static String[] readLines(String name) {
        Vector list = new Vector();
        try {
            // A missing resource gives a null stream. The exception that follows is caught and
            // logged with the name, and any lines read before an error are still returned.
            InputStream in = GameData.class.getResourceAsStream(name);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Trimming comes first, so indented '#' lines are skipped too.
                if (line.length() > 0 && line.charAt(0) != '#') {
                    list.addElement(line);
                }
            }
            reader.close();
        } catch (Exception e) {
            ErrorLogger.log(name + ": " + e);
        }
        String[] lines = new String[list.size()];
        list.copyInto(lines);
        return lines;
    }

    /**
     * The numbers after the first word of a line.
     */
    public static short[] numbers(String line) {
        // The first word is dropped, so "guide 3 4" gives {3, 4}. A non-number or a value outside
        // the short range throws NumberFormatException.
        String[] parts = line.split("\\s+");
        short[] values = new short[parts.length - 1];
        for (int i = 1; i < parts.length; i++) {
            values[i - 1] = Short.parseShort(parts[i]);
        }
        return values;
    }
}
