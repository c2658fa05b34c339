/*
 * Names the text ids passed to Strings.get. The ids run from 0 to 47 with no gaps or repeats, so a
 * new text takes the next free number, 48.
 */
package app.text;

/**
 * Text ids for Strings.get. Each constant's name is its key in /texts.txt.
 */
public final class TextIds {
    public static final int IDENTIFY = 0;
    public static final int SELL = 1;
    public static final int USE = 2;
    public static final int ASSIGN = 3;
    public static final int OPEN = 4;
    public static final int UNEQUIP = 5;
    public static final int EQUIP = 6;
    public static final int COMPARE = 7;
    public static final int EQUIP_FAILED = 8;
    public static final int CANCEL = 9;
    public static final int IDENTIFY_DONE = 10;
    public static final int REMAINING = 11;
    public static final int UNIT = 12;
    public static final int IDENTIFY_FAILED = 13;
    public static final int REQUIRED = 14;
    public static final int OBTAINED = 15;
    public static final int OBTAINED_SUFFIX = 16;
    public static final int CHANGE = 17;
    public static final int ASK = 18;
    public static final int PRICE = 19;
    public static final int OK = 20;
    public static final int QUANTITY = 21;
    public static final int ENHANCE = 22;
    public static final int INLAY = 23;
    public static final int REMOVE = 24;
    public static final int NO_MATERIAL = 25;
    public static final int WRONG_SLOT = 26;
    public static final int NO_GOLD = 27;
    public static final int ENHANCE_MAX = 28;
    public static final int CANNOT = 29;
    public static final int INLAY_MAX = 30;
    public static final int NO_SOCKET = 31;
    public static final int SOCKET_FULL = 32;
    public static final int CURSED = 33;
    public static final int NEED_PURIFY = 34;
    public static final int SUCCESS = 35;
    public static final int EXIT_PROMPT = 36;
    public static final int CONFIRM = 37;
    /**
     * From here on the names are mixed case. Since each name is its key in /texts.txt, the keys in
     * that file must be spelled the same way.
     */
    public static final int promptSlot = 38;
    public static final int labelYes = 39;
    public static final int labelNo = 40;
    public static final int stageEntered = 41;
    public static final int comboScore = 42;
    public static final int comboBonus = 43;
    public static final int questGoal = 44;
    public static final int reviveLeft = 45;
    public static final int reviveUnit = 46;
    public static final int reviveMissing = 47;
}
