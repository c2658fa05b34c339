/*
 * Base of every pooled actor: init fills it from its level record and from the properties saved
 * for that record, think and tick run its behaviour and animation timer each frame, move walks it
 * over the map, and sleep stores position and HP when it leaves the view. The static properties
 * table, keyed by record index, outlives the actor object, so a level actor comes back where it
 * was, with its HP and dead state. Fighting goes through hurt, then reward and the DYING timeline
 * ending in dead, which removes the actor from the pool.
 */
package app.game.actor;

import app.game.GameData;
import app.game.GameMain;
import app.game.Gfx;
import app.game.view.Camera;
import app.game.view.ScreenEffect;
import com.engine.anim.map.MapInfo;
import com.engine.anim.sprite.Animation;
import com.engine.fx.Effects;
import com.engine.quest.QuestState;
import platform.graphics.Graphics;

import java.util.Hashtable;

/**
 * A pooled actor of the level: position in 1/256 pixel, the level record it came from (index, or
 * -1 for one spawned at run time), its animation, stats (indices as the hero's) and the fighting
 * all actors share. Flag masks carry a tag in bits 30 and 31 that is not stored. Stored bits: 2
 * level actor, 3 drawn, 4 state kept across levels, 5 inert, 9 dead.
 */
public class Renderable {
    static final int LEVEL = 4;
    static final int DRAWN = 8;
    static final int KEEP = 16;
    static final int INERT = 32;
    static final int DEAD = 512;
    static final int IDLE = 0;
    static final int WALK = 1;
    static final int ATTACK = 2;
    static final int HURT = 3;
    static final int DYING = 4;
    /**
     * setAction shows REVIVE with animation 7 and GONE with the dying animation 4.
     */
    static final int REVIVE = 25;
    static final int GONE = 124;
    /** Step per direction: 0 up, 1 down, 2 left, 3 right. */
    static final int[] DIR_X = {0, 0, -1, 1};
    static final int[] DIR_Y = {-1, 1, 0, 0};
    private static final byte[][] FIELDS = {{2, 8, 9, 7, 3}, null};
    /**
     * An actor with stats returns this table, whose second group adds key 1 (HP).
     */
    private static final byte[][] FIELDS_HP = {{2, 8, 9, 7, 3}, {1}};
    /** Properties saved for the level actors of the loaded level, by index << 16 | key. */
    private static final Hashtable properties = new Hashtable();
    /** Counts the scripts started, so that an actor knows a new run of its steps. */
    private static int scriptRuns;

    public static short[] tempRect = new short[4];
    /** Frames since the level started, and kills in it. */
    public static int globalTimer;
    public static int globalCount;
    /**
     * Starting flags of every actor that init sets up, before any saved flags replace them.
     */
    public static int spawnFlags = DRAWN;

    public int x;
    public int y;
    public short slot = -1;
    /**
     * Record index, or -1 for an actor spawned at run time, which saves nothing.
     */
    public int index = -1;
    public int flags;
    public int direction;
    public int action;
    public int layer;
    public int rank;
    public int typeId;
    public int[] stats;
    public Animation anim;
    public int scriptIndex = -1;
    public int scriptState;
    public Renderable target;
    /** Actor type (GameData.actorTypes), animation set, record parameters A, B and C. */
    int type = -1;
    int animSet = -1;
    int paramA;
    int paramB;
    int paramC;
    int dx;
    int dy;
    /**
     * Frames since the last setAction; the tick timelines count on it.
     */
    int timer;
    /**
     * Frames before fight may start another attack.
     */
    int cooldown;
    /**
     * Last script step this actor has played, and the frames left of a scripted walk.
     */
    private int stepDone;
    private int walkLeft;
    private int scriptRun;

    /** Keys: 1 HP, 2 flags, 3 action, 7 direction, 8 and 9 x and y in pixels. */
    public static void saveProperty(int index, short key, int value) {
        properties.put(Integer.valueOf(index << 16 | key), Integer.valueOf(value));
    }

    static void clearProperties() {
        properties.clear();
    }

    /**
     * Spawns an actor of the type at (x, y) in 1/256 pixel. Its data comes from the first level
     * record of that type, if any.
     */
    public static Renderable spawn(int type, int x, int y, boolean start) {
        int template = -1;
        // The first record whose type matches serves as the template.
        for (int i = 0; i < GameData.actorCount && template < 0; i++) {
            if (GameData.actorTypes[GameData.actorData[GameData.actorOffsets[i]]] == type) {
                template = i;
            }
        }
        if (template >= 0) {
            // With no template, focusIndex -1 keeps init from copying any record.
            GameMain.prepareSpawn(template);
        } else {
            GameMain.pendingSpriteId = type;
            GameMain.focusIndex = -1;
        }
        Renderable actor = GameMain.spawnActor(-1, true);
        // Reset so a later forced spawn does not copy this template.
        GameMain.focusIndex = -1;
        // Set after init so the type holds even without a record; the given position replaces the
        // record's.
        actor.type = type;
        actor.x = x;
        actor.y = y;
        if (start) {
            actor.start();
        }
        return actor;
    }

    /**
     * Reads the level record (a forced spawn without index copies record GameMain.focusIndex), then
     * the properties saved for the index. Returns false for a level actor saved as dead.
     */
    public boolean init(short slot, int index, boolean force) {
        // Pooled objects are reused, so every piece of per-run state is reset here.
        this.slot = slot;
        this.index = index;
        flags = spawnFlags;
        action = IDLE;
        direction = 1;
        scriptIndex = -1;
        scriptState = 0;
        target = null;
        dx = dy = timer = cooldown = 0;
        int record = index >= 0 ? index : GameMain.focusIndex;
        if (record >= 0) {
            short[] data = GameData.actorData;
            int at = GameData.actorOffsets[record];
            // Record layout: type id, animation set, a word not read here, table row, x and y in
            // pixels, direction, then A, B and C.
            type = GameData.actorTypes[data[at]];
            animSet = data[at + 1];
            typeId = data[at + 3];
            x = data[at + 4] << 8;
            y = data[at + 5] << 8;
            direction = data[at + 6];
            paramA = data[at + 7];
            paramB = data[at + 8];
            paramC = data[at + 9];
        }
        if (index >= 0) {
            // Saved flags replace everything, LEVEL included, with the value as it was saved.
            flags |= LEVEL;
            Integer saved = property(2);
            if (saved != null) {
                flags = saved.intValue();
                if ((flags & DEAD) != 0) {
                    // A record saved as dead is refused before its animation is set up.
                    return false;
                }
            }
            if ((saved = property(8)) != null) {
                x = saved.intValue() << 8;
            }
            if ((saved = property(9)) != null) {
                y = saved.intValue() << 8;
            }
            if ((saved = property(7)) != null) {
                direction = saved.intValue();
            }
        }
        // The Animation object is kept across reuses of the pool slot.
        if (anim == null) {
            anim = new Animation();
        }
        // An animation set out of range gives a null animation.
        anim.setAnimation(animSet >= 0 && animSet < GameData.animationSets.length ? GameData.animationSets[animSet] : null);
        setAction(IDLE);
        return true;
    }

    private Integer property(int key) {
        return (Integer) properties.get(Integer.valueOf(index << 16 | key));
    }

    /** Stats of a fighter of this rank, from the map's level and its table row. */
    void arm(int speed) {
        // currentLevel 1 with table row 2 gives level 5; a rank-1 enemy then has 260 HP, attack
        // 24, defence 12, 76 EXP and 38 gold.
        int level = GameMain.currentLevel * 2 + typeId + 1;
        int scale = rank + 1;
        stats = new int[40];
        stats[1] = stats[2] = (30 + 20 * level) * scale;
        stats[5] = 6 + 3 * level + 3 * rank;
        stats[6] = 2 + 2 * level;
        stats[7] = (8 + 6 * level) * scale;
        stats[8] = speed;
        stats[9] = 5;
        stats[10] = 30;
        stats[14] = (4 + 3 * level) * scale;
        stats[19] = level;
        // HP saved by sleep comes back for a level actor, so wounds last while it is out of view.
        Integer hp = index >= 0 ? property(1) : null;
        if (hp != null) {
            stats[1] = hp.intValue();
        }
    }

    public boolean hasFlags(int mask) {
        // Bits 30 and 31 carry the tag and are dropped; all remaining bits must be set, so a mask
        // of 0 is always true.
        mask &= 0x3fffffff;
        return (flags & mask) == mask;
    }

    public void setFlags(int mask) {
        flags |= mask & 0x3fffffff;
    }

    public void clearFlags(int mask) {
        flags &= ~(mask & 0x3fffffff);
    }

    public int getProperty(int key) {
        switch (key) {
            case 1:
                // An actor without stats reports 0 HP.
                return stats == null ? 0 : stats[1];
            case 2:
                return flags;
            case 3:
                return action;
            case 7:
                return direction;
            case 8:
                return x >> 8;
            case 9:
                return y >> 8;
            default:
                // 16399, the camera while this actor leads a script: 0 goes to the actor and lets
                // the script be skipped.
                return 0;
        }
    }

    public byte[][] getSaveFields() {
        return stats == null ? FIELDS : FIELDS_HP;
    }

    /** Animation actions: 0 stand, 1 walk, 2 attack, 3 hurt, 4 die, 7 cast (revive). */
    public void setAction(int action) {
        this.action = action;
        timer = 0;
        if (anim != null) {
            // Actions 0 to 7 map straight to animations, REVIVE to 7 and anything else, such as
            // GONE, to the dying animation 4.
            anim.setAnimation(action < 8 ? action : action == REVIVE ? 7 : DYING);
        }
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /** A direction of -1 keeps the current one; flags are added. */
    public void setState(int action, int direction, int flags) {
        setFlags(flags);
        setState(action, direction);
    }

    public void setState(int action, int direction) {
        if (direction >= 0) {
            setDirection(direction);
        }
        setAction(action);
    }

    public void start() {
        // Restarts the current action's animation and timer.
        setAction(action);
    }

    /** Leaving the view: a level actor keeps its place and HP for when it comes back. */
    public void sleep() {
        // Positions are saved in pixels; init shifts them back to 1/256.
        if (index >= 0) {
            saveProperty(index, (short) 8, x >> 8);
            saveProperty(index, (short) 9, y >> 8);
            saveProperty(index, (short) 7, direction);
            if (stats != null) {
                saveProperty(index, (short) 1, stats[1]);
            }
        }
        if (anim != null) {
            anim.release();
        }
    }

    public boolean destroy() {
        return true;
    }

    /** Ends the script this actor leads, and a guide it started. */
    public void finish() {
        // State 1 marks the script done for this actor, and the hero is unlocked.
        scriptState = 1;
        GameMain.guideActive = false;
        QuestState.eventBusy = false;
        GameMain.player.locked = false;
    }

    public void focus() {
        Camera.setTarget(this);
    }

    public void tick() {
        if (anim != null) {
            anim.advance();
        }
        timer++;
        if (cooldown > 0) {
            cooldown--;
        }
        // After setAction(ATTACK) the third tick strikes and the sixth returns to idle; HURT lasts
        // 4 ticks; DYING calls dead on the tenth.
        if (action == ATTACK) {
            if (timer == 3) {
                strike();
            } else if (timer >= 6) {
                setAction(IDLE);
            }
        } else if (action == HURT && timer >= 4) {
            setAction(IDLE);
        } else if (action == DYING && timer == 10) {
            dead();
        }
    }

    public void think() {
    }

    /** Walks by (dx, dy) pixels where the map allows, each axis on its own. */
    public void move() {
        // Dead or inert actors never move.
        if ((dx | dy) != 0 && (flags & (DEAD | INERT)) == 0) {
            MapInfo map = MapInfo.getInstance();
            // Each axis is tried alone, x first, so an actor slides along a wall that blocks only
            // one direction.
            if (map.isWalkable((x >> 8) + dx, y >> 8)) {
                x += dx << 8;
            }
            if (map.isWalkable(x >> 8, (y >> 8) + dy)) {
                y += dy << 8;
            }
        }
    }

    /**
     * Plays the level's script steps (GameData.scriptSteps: step, actor order, action, argument)
     * meant for this actor up to the current step. Actions: 0 set action, 1 show headline, 2 turn,
     * 3 walk that many frames ahead (scriptState 0 until done), 4 start guide, 5 screen effect.
     */
    public void runScript() {
        // The first call in a new script run clears this actor's progress.
        if (scriptRun != scriptRuns) {
            scriptRun = scriptRuns;
            stepDone = -1;
            walkLeft = 0;
        }
        short[] steps = GameData.scriptSteps[GameMain.scriptId];
        for (int i = 0; i < steps.length; i += 4) {
            // Each step plays once: with stepDone 2 and scriptStep 4, only steps 3 and 4 for this
            // actor's order run.
            if (steps[i] > stepDone && steps[i] <= GameMain.scriptStep && steps[i + 1] == scriptIndex) {
                // Any played step marks the actor done, unless a walk is left.
                scriptState = 1;
                int arg = steps[i + 3];
                switch (steps[i + 2]) {
                    case 0:
                        setAction(arg);
                        break;
                    case 1:
                        GameMain.showHeadline(arg);
                        break;
                    case 2:
                        setDirection(arg);
                        break;
                    case 3:
                        walkLeft = arg;
                        setAction(WALK);
                        break;
                    case 4:
                        GameMain.startGuide(arg);
                        break;
                    default:
                        ScreenEffect.start(arg);
                        break;
                }
            }
        }
        // Steps arriving later are caught up on the next call, since only those above this mark
        // run.
        stepDone = GameMain.scriptStep;
        if (walkLeft > 0) {
            scriptState = 0;
            // A scripted walk goes 4 pixels a frame in the facing direction, so an argument of 10
            // covers up to 40 pixels where the map allows.
            dx = DIR_X[direction & 3] * 4;
            dy = DIR_Y[direction & 3] * 4;
            move();
            if (--walkLeft == 0) {
                scriptState = 1;
                setAction(IDLE);
            }
        }
        ScreenEffect.slowText = GameMain.headlineActive;
    }

    /** Starts a script that this actor leads: the hero waits and the map dims. */
    void startScript(int script) {
        // Bumping the run counter makes every actor drop its old step progress.
        scriptRuns++;
        GameMain.scriptId = script;
        GameMain.scriptActor = index;
        GameMain.scriptTarget = this;
        // Steps numbered 0 and up wait until GameMain advances this counter.
        GameMain.scriptStep = -1;
        QuestState.eventBusy = true;
        GameMain.player.locked = true;
        ScreenEffect.start(4);
    }

    public void draw(Graphics g) {
        // Screen position is the map pixel less the camera scroll.
        anim.setPosition((x >> 8) - Camera.scrollX, (y >> 8) - Camera.scrollY);
        anim.draw(g, this);
    }

    /** A wounded fighter shows its HP over its head. */
    public void drawOverlay(Graphics g) {
        if (stats != null && this != GameMain.player && stats[1] > 0 && stats[1] < stats[2]) {
            // A 32-pixel bar 56 pixels above the feet; 130 of 260 HP fills 16 pixels.
            int sx = (x >> 8) - Camera.scrollX - 16;
            int sy = (y >> 8) - Camera.scrollY - 56;
            g.setColor(0x401010);
            g.fillRect(sx, sy, 32, 4);
            g.setColor(0xFF3030);
            g.fillRect(sx, sy, 32 * stats[1] / stats[2], 4);
        }
    }

    // ---- fighting ----

    boolean alive() {
        // Actors without stats are never alive, so they can neither fight nor be hit.
        return stats != null && (flags & (DEAD | INERT)) == 0;
    }

    int power() {
        return stats[5];
    }

    int absorb(int damage) {
        return damage;
    }

    /** Whether the other actor stands within reach in front of this one. */
    boolean inReach(Renderable other, int reach) {
        // The aim point lies reach / 2 pixels ahead; for reach 48 facing right it is 24 pixels
        // right, and a hit needs within 36 pixels across x and 32 across y.
        int fx = (x >> 8) + DIR_X[direction & 3] * reach / 2;
        int fy = (y >> 8) + DIR_Y[direction & 3] * reach / 2;
        return Math.abs((other.x >> 8) - fx) <= reach * 3 / 4 && Math.abs((other.y >> 8) - fy) <= 32;
    }

    /** The blow of an attack, three frames in: an enemy hits the hero. */
    void strike() {
        // An enemy's blow checks only the hero.
        if (GameMain.player.alive() && inReach(GameMain.player, 48)) {
            GameMain.player.hurt(this, 100);
        }
    }

    /** Faces the other actor along the longer axis. */
    void face(Renderable other) {
        int ddx = other.x - x;
        int ddy = other.y - y;
        // On a tie the actor faces left or right.
        setDirection(Math.abs(ddx) >= Math.abs(ddy) ? (ddx < 0 ? 2 : 3) : (ddy < 0 ? 0 : 1));
    }

    /**
     * Takes a blow of power percent of the attacker's attack, less half the defence, at least 1;
     * dodge avoids it and crit (tenths of a percent) doubles it.
     */
    int hurt(Renderable from, int percent) {
        if (!alive()) {
            return 0;
        }
        int px = x >> 8;
        int py = (y >> 8) - 48;
        // With dodge 5, draws of 0 to 4 miss.
        if (Gfx.random(0, 99) < stats[9]) {
            Effects.add(px, py, "MISS", 0xC0C0C0);
            return 0;
        }
        // Attack 24 against defence 6 gives 21, plus a draw up to 21 / 8 + 1 = 3, then absorb,
        // then the crit roll on the attacker's stats[10] out of 1000.
        int damage = from.power() * percent / 100 - stats[6] / 2;
        damage = absorb(Math.max(1, damage + Gfx.random(0, damage / 8 + 1)));
        boolean crit = Gfx.random(0, 999) < from.stats[10];
        if (crit) {
            damage *= 2;
        }
        stats[1] -= damage;
        Effects.add(px, py, String.valueOf(damage), crit ? 0xFFFF00 : 0xFFFFFF);
        // HP is clamped at 0; only a kill by the hero pays out.
        if (stats[1] <= 0) {
            stats[1] = 0;
            flags |= DEAD;
            dx = dy = 0;
            setAction(DYING);
            if (from == GameMain.player) {
                reward();
            }
        } else if (action != ATTACK) {
            setAction(HURT);
        }
        return damage;
    }

    /** Killed by the hero: EXP, gold, a chance of a drop, and the quest count. */
    void reward() {
        globalCount++;
        GameMain.player.addExp(stats[7]);
        GameMain.addGold(stats[14]);
        // Without a drop type in parameter A, a coin flip picks gold (45) or an item (52).
        GameMain.tryDrop(paramA > 0 ? paramA : Gfx.random(0, 1) == 0 ? 45 : 52);
        QuestState.countKill(typeId);
        // Saving the dead flags makes init refuse this record on the next visit.
        if (index >= 0) {
            saveProperty(index, (short) 2, flags);
        }
    }

    /** The dying animation is over: the actor leaves the level. */
    void dead() {
        setAction(GONE);
        // The animation is released only when the pool removal returns the actor.
        if (GameMain.removeActor(slot) != null && anim != null) {
            anim.release();
        }
    }

    /** Shared fighting behaviour: chase the hero within sight and hit when in reach, else stand. */
    void fight(int sight) {
        dx = dy = 0;
        PlayerData hero = GameMain.player;
        // No chase while attacking or hurt, and the actor stands still.
        if (!alive() || action == ATTACK || action == HURT) {
            return;
        }
        int ddx = (hero.x - x) >> 8;
        int ddy = (hero.y - y) >> 8;
        int speed = stats[8];
        // The hero must be drawn and within sight by Manhattan distance, measured in pixels.
        if (hero.alive() && hero.hasFlags(DRAWN) && Math.abs(ddx) + Math.abs(ddy) < sight) {
            target = hero;
            face(hero);
            if (inReach(hero, 48)) {
                // In reach, the actor waits out its 20-frame cooldown rather than walk closer.
                if (cooldown == 0) {
                    cooldown = 20;
                    setAction(ATTACK);
                }
                return;
            }
            // x steps only when farther than the speed, y when more than 4 pixels off: with speed
            // 2 and ddx 1, no step on x.
            dx = ddx > speed ? speed : ddx < -speed ? -speed : 0;
            dy = ddy > 4 ? speed : ddy < -4 ? -speed : 0;
        }
        // As with the hero, the action changes only when walking starts or stops.
        if ((dx | dy) != 0 ? action != WALK : action == WALK) {
            setAction((dx | dy) != 0 ? WALK : IDLE);
        }
    }
}
