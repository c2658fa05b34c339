/*
 * Drives an animation set frame by frame. Each action is an array of pairs (frame id, ticks), and
 * a frame id indexes the set's AnimTable. advance moves the tick, step and loop counters and
 * raises flags; draw(Graphics) advances and then draws, and drawFrame fills the frame's
 * rectangles, recoloured by palette and looks. Flags pile up, because advance only sets them;
 * callers clear them with clearFlag, setFlags or a restart.
 */
package com.engine.anim.sprite;

import app.game.view.Camera;
import com.ui.theme.Theme;
import platform.graphics.Graphics;

/**
 * Plays one action of an animation set at a point. Flags: 1 the step changed, 2 the action
 * wrapped round, 4 the action finished (held on its last step). In mode 1 the sprite shows still
 * frames: setFrame picks a step of the action and draw does not advance; otherwise setFrame picks
 * the action. The static pool holds effects placed in world pixels, which drawAll plays once.
 */
public class Animation {
    /**
     * Palette and look values of 1 and up pick from these colours, with (value - 1) modulo 4. Only
     * the RGB is taken; the part keeps its own alpha.
     */
    private static final int[] LOOK_COLORS = {0x8B5A2B, 0xB8C0C8, 0xE0B030, 0x9040C0};
    /**
     * These are world-placed effects that drawAll advances and draws each frame. An empty slot is
     * null.
     */
    public static Animation[] pool = new Animation[32];

    public Theme set;
    public int action;
    /** Step of the current action. */
    public int frame;
    int tick;
    int flags;
    /**
     * The number of extra passes left: -1 repeats forever and 0 holds at the end.
     */
    int loop = -1;
    int mode;
    int timer;
    int delay;
    int x;
    int y;
    int[] looks;
    short[] palette;

    public Animation() {
    }

    public Animation(Theme set) {
        setAnimation(set);
    }

    public void setAnimation(Theme set) {
        this.set = set;
        setAnimation(0);
    }

    /** Picks an action of the set (numbers wrap round the set's actions) and restarts it. */
    public void setAnimation(int action) {
        // A set with no actions keeps action 0, and advance and draw then do nothing.
        this.action = set == null || set.actions.length == 0 ? 0 : action % set.actions.length;
        restart();
    }

    public void setFrame(int n) {
        if (mode == 1) {
            frame = n;
            refresh();
        } else {
            setAnimation(n);
        }
    }

    /** Restarts the given action, keeping the repeat count set by setLoop. */
    public void play(int action) {
        // setAnimation reloads loop from the set's repeats, so the caller's count is saved and put
        // back.
        int repeats = loop;
        setAnimation(action);
        loop = repeats;
    }

    public void restart() {
        frame = 0;
        tick = 0;
        flags = 0;
        // Each action has its own default repeat count in set.repeats.
        loop = set == null || set.repeats.length == 0 ? -1 : set.repeats[action];
    }

    /** Keeps the step inside the current action after a change of set or action. */
    public void refresh() {
        if (set != null && set.actions.length > 0) {
            // Steps are (frame id, ticks) pairs, so the step count is half the array length.
            int steps = set.actions[action].length / 2;
            frame = frame < 0 ? 0 : frame >= steps ? steps - 1 : frame;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLoop(int repeats) {
        loop = repeats;
    }

    /** Holds the current step for the given ticks before playing on. */
    public void setTimer(int ticks) {
        timer = ticks;
    }

    /** Ticks per step for every step; 0 uses the set's own timing. */
    public void setDelay(int ticks) {
        delay = ticks;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** Recolours part i of each frame with look palette[i]; 0 keeps the part's own colour. */
    public void setPalette(short[] palette) {
        this.palette = palette;
    }

    /**
     * Gives look layer (part 0 head, 1 weapon, 2 body, 3 hands, 4 legs) an equipment colour; look 0
     * shows the part's own colour. Other layers have no look.
     */
    public void setLook(int layer, int look) {
        if (looks == null) {
            looks = new int[5];
        }
        if (layer >= 0 && layer < looks.length) {
            looks[layer] = look;
        }
    }

    public void release() {
        set = null;
        palette = null;
    }

    public void advance() {
        if (set == null || set.actions.length == 0 || (flags & 4) != 0) {
            return;
        }
        if (timer > 0) {
            timer--;
            return;
        }
        short[] steps = set.actions[action];
        // The step's own tick count is used unless delay overrides every step.
        if (++tick >= (delay > 0 ? delay : steps[frame * 2 + 1])) {
            tick = 0;
            flags |= 1;
            if (++frame >= steps.length / 2) {
                // With loop 1, the first pass wraps (flag 2, loop becomes 0) and the second pass
                // holds on its last step with flag 4. So the action plays twice.
                if (loop == 0) {
                    frame = steps.length / 2 - 1;
                    flags |= 4;
                } else {
                    frame = 0;
                    flags |= 2;
                    if (loop > 0) {
                        loop--;
                    }
                }
            }
        }
    }

    /** Advances (unless still) and draws at the sprite's point. */
    public void draw(Graphics g) {
        if (mode != 1) {
            advance();
        }
        draw(g, null);
    }

    /** Draws the current step at the sprite's point without advancing; owner is the drawn object. */
    public void draw(Graphics g, Object owner) {
        if (set != null && set.actions.length > 0) {
            // The even entry of the current pair is the frame id.
            drawFrame(g, set.actions[action][frame * 2]);
        }
    }

    public void drawFrame(Graphics g, int id) {
        if (set == null || set.table == null || id < 0 || id >= set.table.frames.length) {
            return;
        }
        int[] parts = set.table.frames[id];
        for (int i = 0; i < parts.length; i += 5) {
            int argb = parts[i + 4];
            if (palette != null && i / 5 < palette.length && palette[i / 5] > 0) {
                argb = argb & 0xFF000000 | LOOK_COLORS[(palette[i / 5] - 1) % LOOK_COLORS.length];
            }
            // Looks are applied after the palette, so a look wins over a palette colour for the
            // same part.
            if (looks != null && i / 5 < looks.length && looks[i / 5] > 0) {
                argb = argb & 0xFF000000 | LOOK_COLORS[(looks[i / 5] - 1) % LOOK_COLORS.length];
            }
            // Fully opaque parts use a plain fill, and anything with alpha below 255 is blended.
            if (argb >>> 24 == 255) {
                g.setColor(argb);
                g.fillRect(x + parts[i], y + parts[i + 1], parts[i + 2], parts[i + 3]);
            } else {
                g.fillTranslucentRect(x + parts[i], y + parts[i + 1], parts[i + 2], parts[i + 3], argb);
            }
        }
    }

    /** Plays the pooled effects at their world points; a finished one leaves the pool. */
    public static void drawAll(Graphics g) {
        // Pooled positions are in world pixels. Each one is moved by the camera scroll only for
        // drawing and then restored, so the next frame starts from world pixels again.
        for (int i = 0; i < pool.length; i++) {
            Animation a = pool[i];
            if (a != null) {
                a.advance();
                int wx = a.x;
                int wy = a.y;
                a.setPosition(wx - Camera.scrollX, wy - Camera.scrollY);
                a.draw(g, null);
                a.setPosition(wx, wy);
                // A finished effect is dropped after its last step has been drawn once.
                if (a.hasFlag(4)) {
                    pool[i] = null;
                }
            }
        }
    }
}
