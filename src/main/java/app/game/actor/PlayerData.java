/*
 * Hero behaviour on top of the shared actor: doAction and the held keys set a move code that think
 * turns into a step and a facing, attacks run through the base tick timeline with a strike that
 * hits every fighter in reach, and tick drives rage and transformation. Stats live in a 40-slot
 * array that saves fill through load and applyLoaded and that Deck equipment adds to, so setLevel
 * and refreshEquipment adjust the values rather than rebuild them. A pickup is handed over through
 * setPickup and collected at the start of the next think.
 */
package app.game.actor;

import app.game.GameMain;
import app.game.input.Input;
import app.game.view.Camera;
import com.engine.fx.Effects;
import com.engine.item.Bag;
import com.engine.item.SkillBook;
import com.engine.overlay.Overlay;
import com.game.card.Card;
import com.game.card.Deck;
import platform.graphics.Graphics;

import java.util.Enumeration;

/**
 * The hero, kept across levels. stats: 1 HP, 2 max HP, 3 MP, 4 max MP, 5 attack, 6 defence, 7 EXP,
 * 8 speed, 9 dodge %, 10 crit (tenths of a percent), 14 gold, 15 EXP to the next level, 19 level,
 * 34 skill points, 35 transformed (1). Equipment adds its share through Equipper.
 */
public class PlayerData extends Renderable {
    /** Pad and key moves by doAction code: 1 up, 2 down, 3 left, 4 right, 7-10 the diagonals. */
    private static final int[] MOVE_X = {0, 0, 0, -1, 1, 0, 0, -1, 1, -1, 1};
    private static final int[] MOVE_Y = {0, -1, 1, 0, 0, 0, 0, -1, -1, 1, 1};
    /**
     * Codes 0, 5 and 6 give no step, and a MOVE_DIR of -1 keeps the current facing; diagonals face
     * left or right.
     */
    private static final int[] MOVE_DIR = {-1, 0, 1, 2, 3, -1, -1, 2, 3, 2, 3};
    /** Stats that grow with the level: max HP, max MP, attack, defence. */
    private static final int[] LEVEL_STATS = {2, 4, 5, 6};
    /** Rage 0-50 grows with blows; full rage transforms the hero until it drains. */
    public static int rage;

    /**
     * Set while a script runs; think then does nothing beyond collecting a pickup, useItem ignores
     * items and portals do not fire.
     */
    public boolean locked;
    /** Skill effects the HUD shows; no skill is ever learned (SkillBook stays empty), so they stay off. */
    public boolean shielded;
    public int hasteTime;
    public int buffTime;
    /** The hero's look: a colour per part, set from the equipped cards (0 keeps the part's own). */
    public short[] palette = new short[16];
    /** The hero's pose on the equipment page. */
    public int pose = 5;
    public Renderable summon;
    /**
     * Set by a pickup's think when the hero stands on it, collected and cleared by the hero's next
     * think.
     */
    private PickupActor pickup;
    /**
     * Last pad move; 0 lets think read the held direction keys instead.
     */
    private int moveCode;
    /**
     * Set by pad code 6 and cleared by any move code; tick then starts a new attack each time the
     * hero returns to idle.
     */
    private boolean attackHeld;

    public PlayerData() {
        stats = new int[40];
        resetStats();
    }

    /** EXP needed from a level to the next. */
    static int expNeeded(int level) {
        // Level 1 needs 100 EXP, level 2 needs 220, level 3 needs 420.
        return 40 * level * level + 60;
    }

    /** Level share of max HP, max MP, attack and defence. */
    private static int base(int stat, int level) {
        // At level 1: max HP 120, max MP 50, attack 13, defence 6; each level adds 20, 10, 3 and
        // 2.
        switch (stat) {
            case 2:
                return 100 + 20 * level;
            case 4:
                return 40 + 10 * level;
            case 5:
                return 10 + 3 * level;
            default:
                return 4 + 2 * level;
        }
    }

    /** The level-1 hero of a new run. Equipment shares are dropped with the old stats. */
    public void resetStats() {
        for (int i = 0; i < stats.length; i++) {
            stats[i] = 0;
        }
        for (Enumeration e = Deck.cards.elements(); e.hasMoreElements();) {
            Card card = (Card) e.nextElement();
            // Values 10 to 14 of every deck card are cleared, so no card carries a share into the
            // new run.
            for (int i = 10; i < 15; i++) {
                card.values[i] = 0;
            }
        }
        for (int i = 0; i < LEVEL_STATS.length; i++) {
            stats[LEVEL_STATS[i]] = base(LEVEL_STATS[i], 1);
        }
        // A new hero starts with full HP and MP.
        stats[1] = stats[2];
        stats[3] = stats[4];
        stats[8] = 4;
        stats[9] = 5;
        // Speed 4, dodge 5 and crit 50 tenths, which hurt reads as a 50 in 1000 chance of a double
        // blow.
        stats[10] = 50;
        stats[19] = 1;
        stats[15] = expNeeded(1);
        rage = 0;
    }

    /** Full unload: a new hero state. */
    public static void resetAll() {
        if (GameMain.player != null) {
            // flush runs first so no target, pickup or lock of the old run is left on the reset
            // hero.
            flush();
            GameMain.player.resetStats();
        }
    }

    /** Drops what the hero holds in play: target, pickup, lock, move, rage. */
    public static void flush() {
        PlayerData hero = GameMain.player;
        hero.target = null;
        hero.pickup = null;
        hero.locked = false;
        hero.moveCode = 0;
        rage = 0;
    }

    public static void reset() {
        GameMain.player.resetStats();
    }

    /** The hero starts every level: the level's saved properties are dropped. */
    @Override
    public boolean init(short slot, int index, boolean force) {
        // Running at the start of each level, this drops the saved properties of the previous
        // level's records before the new level's actors read them by index.
        clearProperties();
        moveCode = 0;
        return super.init(slot, index, force);
    }

    @Override
    public boolean destroy() {
        return false;
    }

    /** Drops are on in a level played on foot; a new run opens with the level's script. */
    public void prepare() {
        // Placement mode turns drops off.
        GameMain.dropEnabled = !GameMain.placementMode;
        globalTimer = 0;
        // Only load mode 0 looks for a script tied to the hero's record and starts it.
        if (GameMain.loadMode == 0) {
            int script = GameMain.findScript(index);
            if (script >= 0) {
                startScript(script);
            }
        }
    }

    public void load(int[] saved) {
        // A shorter save leaves the remaining stats as they were; a longer one is cut to 40.
        System.arraycopy(saved, 0, stats, 0, Math.min(saved.length, stats.length));
    }

    /** Stats read from a save: the EXP step and HP and MP bounds follow the level. */
    public void applyLoaded() {
        // Only EXP-to-next is derived from the level; the grown stats come from the save.
        stats[15] = expNeeded(stats[19]);
        // HP is held between 1 and max, so a hero saved dead loads alive.
        stats[1] = Math.max(1, Math.min(stats[1], stats[2]));
        stats[3] = Math.min(stats[3], stats[4]);
        rage = 0;
    }

    /** Skills keep their cards in SkillBook; a loaded run starts with every skill ready. */
    public static void restoreSkills() {
        for (Enumeration e = SkillBook.skills.elements(); e.hasMoreElements();) {
            ((Card) e.nextElement()).values[5] = 0;
        }
    }

    /** Stats and looks follow the equipped cards. */
    public void refreshEquipment() {
        // Deck adds the equipped cards' shares, then HP and MP are capped by the possibly lower
        // maxima.
        Deck.setSlot(this, -1);
        stats[1] = Math.min(stats[1], stats[2]);
        stats[3] = Math.min(stats[3], stats[4]);
    }

    /** Part slot of the hero's look takes the colour value; 0 gives the part its own. */
    public void setSlot(int part, int value) {
        // part indexes the 16-entry palette; the animation takes the whole array again on each
        // change.
        palette[part] = (short) value;
        if (anim != null) {
            anim.setPalette(palette);
        }
    }

    public void setTransformed(boolean on) {
        stats[35] = on ? 1 : 0;
        // Pose 6 while transformed, 5 otherwise.
        pose = on ? 6 : 5;
    }

    public void setPickup(PickupActor pickup) {
        this.pickup = pickup;
    }

    public void setPosition(int x, int y) {
        // Takes pixels and stores 1/256 pixel.
        this.x = x << 8;
        this.y = y << 8;
    }

    public void turnTo(int direction) {
        setDirection(direction);
    }

    @Override
    public void setAction(int action) {
        super.setAction(action);
        // Any live action other than dying or gone clears DEAD when HP is above 0, so a healed
        // hero comes back with REVIVE.
        if (action != DYING && action != GONE && stats[1] > 0) {
            flags &= ~DEAD;
        }
    }

    /**
     * Only the difference between the two levels is added, so shares from equipment stay; level 1
     * to 2 adds 20 max HP, 10 max MP, 3 attack and 2 defence, gives 1 skill point and fully heals.
     */
    public void setLevel(int level) {
        int old = stats[19];
        for (int i = 0; i < LEVEL_STATS.length; i++) {
            stats[LEVEL_STATS[i]] += base(LEVEL_STATS[i], level) - base(LEVEL_STATS[i], old);
        }
        stats[19] = level;
        stats[15] = expNeeded(level);
        // Going down a level removes no skill points.
        if (level > old) {
            stats[34] += level - old;
        }
        stats[1] = stats[2];
        stats[3] = stats[4];
    }

    void addExp(int exp) {
        stats[7] += exp;
        Effects.add(x >> 8, (y >> 8) - 64, "EXP+" + exp, 0x80FF80);
        // One gain can pass several levels: at level 1 with 0 EXP, a gain of 350 leaves 250 at
        // level 2, then 30 at level 3, where 420 is needed.
        while (stats[7] >= stats[15]) {
            stats[7] -= stats[15];
            setLevel(stats[19] + 1);
            Overlay.show((short) 3, (byte) 2);
            GameMain.showBanner("\u5347\u7ea7! Lv" + stats[19]);
        }
    }

    public void addSkillPoint() {
        stats[34]++;
    }

    public void grantSkillPoints() {
        stats[34] += 5;
    }

    /** Into the holder of its type, onto its stack. */
    public static void addItem(Card item) {
        Bag.add(item);
    }

    /** Quick use: a consumable taken (a potion heals), equipment put on. */
    public void useItem(Card item) {
        if (item == null || locked || !alive()) {
            return;
        }
        // A type-1 card with a count goes to Bag.take; the HP shown is read after the take.
        if (item.getType() == 1 && item.getCount() > 0) {
            Bag.take(this, item);
            Effects.add(x >> 8, (y >> 8) - 64, "HP " + stats[1], 0x80FF80);
        } else if (item.getType() == 10 && Deck.tryEquip(this, item)) {
            refreshEquipment();
        }
    }

    /** Pad codes: 0 stop, 1-4 and 7-10 move (see MOVE_X), 5 attack, 6 keep attacking. */
    public void doAction(byte code) {
        if (code == 5) {
            attack();
        } else if (code == 6) {
            attackHeld = true;
        } else {
            attackHeld = false;
            moveCode = code;
        }
    }

    private void attack() {
        // An attack never restarts while one runs, and the hero stops where it stands.
        if (!locked && alive() && action != ATTACK) {
            dx = dy = 0;
            setAction(ATTACK);
        }
    }

    @Override
    int power() {
        // Transformed, attack counts one and a half times: 13 becomes 19.
        return stats[35] == 1 ? stats[5] * 3 / 2 : stats[5];
    }

    @Override
    int absorb(int damage) {
        // Each blow taken adds 3 rage up to 50; the damage itself is unchanged.
        rage = Math.min(50, rage + 3);
        Overlay.show((short) 2, (byte) 1);
        return damage;
    }

    /** The hero's blow hits every fighter in reach. */
    @Override
    void strike() {
        // Walks the linked list of live actors; only blows that land, with damage above 0, count
        // toward combo and rage, so a MISS adds nothing.
        for (int i = GameMain.firstActorIndex; i >= 0; i = GameMain.actorNextIndex[i]) {
            Renderable other = GameMain.actorPool[i];
            if (other != this && other.alive() && inReach(other, 64) && other.hurt(this, 100) > 0) {
                target = other;
                GameMain.addCombo();
                GameMain.showTargetInfo(other);
                rage = Math.min(50, rage + 2);
            }
        }
    }

    /** Dead hero: the revive screen. */
    @Override
    void dead() {
        // The hero is not removed from the pool as other actors are; screen 23 takes over instead.
        GameMain.setScreen(23);
    }

    @Override
    public void tick() {
        super.tick();
        // The fire emitter advances every frame, whatever the hero's state.
        GameMain.fireEmitter.update();
        globalTimer++;
        // The base tick sets IDLE with timer 0 on the frame an attack ends, so a held attack
        // chains straight into the next one.
        if (action == IDLE && timer == 0 && attackHeld) {
            attack();
        } else if (action == REVIVE && timer >= 8) {
            setAction(IDLE);
        }
        // Transformed, rage drains one point every 3 frames, so a full bar lasts about 150 frames;
        // untransformed, it drains one point every 15.
        if (stats[35] == 1) {
            if (globalTimer % 3 == 0 && --rage <= 0) {
                rage = 0;
                setTransformed(false);
            }
        } else if (rage >= 50) {
            setTransformed(true);
        } else if (rage > 0 && globalTimer % 15 == 0) {
            rage--;
        }
    }

    /** The rage fire rises over the hero; GameMain.update sets its rate and area in map pixels. */
    @Override
    public void draw(Graphics g) {
        super.draw(g);
        // The emitter draws in map pixels, so the camera offset is applied around it and undone
        // afterwards.
        g.translate(-Camera.scrollX, -Camera.scrollY);
        GameMain.fireEmitter.draw(g);
        g.translate(Camera.scrollX, Camera.scrollY);
    }

    @Override
    public void think() {
        dx = dy = 0;
        // A pickup is collected even while locked or dead, before the checks below.
        if (pickup != null) {
            pickup.collect();
            pickup = null;
        }
        // No input is read during a lock or while attacking, hurt or dying.
        if (locked || !alive() || action == ATTACK || action == HURT || action == DYING) {
            return;
        }
        int code = moveCode;
        if (code == 0) {
            // Held masks 1, 2, 4 and 8 become codes 1 to 4; with several held, up wins over down,
            // left and right.
            code = Input.held(1) ? 1 : Input.held(2) ? 2 : Input.held(4) ? 3 : Input.held(8) ? 4 : 0;
        }
        // Key 16384 attacks even with a move pressed, and the hero does not walk that frame.
        if (Input.isPressed(16384)) {
            attack();
            return;
        }
        // The base speed of 4 gives 6 pixels a frame, on each axis for diagonals.
        int speed = 2 + stats[8];
        dx = MOVE_X[code] * speed;
        dy = MOVE_Y[code] * speed;
        if (MOVE_DIR[code] >= 0) {
            setDirection(MOVE_DIR[code]);
        }
        // The action changes only when walking starts or stops, since setAction restarts the
        // animation and the timer.
        if ((dx | dy) != 0 ? action != WALK : action == WALK) {
            setAction((dx | dy) != 0 ? WALK : IDLE);
        }
    }
}
