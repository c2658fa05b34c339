/*
 * Pickup behaviour: think tells the hero when it stands within 24 pixels on both axes, the hero's
 * next think calls collect, and collect pays out gold or an item, marks the pickup dead and, for a
 * level record, saves those flags so that init refuses it on a later visit. KEEP is set on every
 * pickup at init.
 */
package app.game.actor;

import app.game.GameMain;
import com.engine.fx.Effects;
import com.engine.quest.Mission;
import com.game.card.Card;

/**
 * Dropped gold (type 45) or an item (52, 53, 54: item table id from the record, count A), picked up
 * when the hero steps on it. A level pickup stays taken for the rest of the run's visits.
 */
public class PickupActor extends Renderable {
    @Override
    public boolean init(short slot, int index, boolean force) {
        if (!super.init(slot, index, force)) {
            return false;
        }
        flags |= KEEP;
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // A spawned pickup has no record to save its state to, so once dead it is taken out of the
        // pool.
        if ((flags & DEAD) != 0 && index < 0) {
            GameMain.removeActor(slot);
        }
    }

    @Override
    public void think() {
        PlayerData hero = GameMain.player;
        if ((flags & DEAD) == 0 && hero.alive() && Math.abs(hero.x - x) < 24 << 8 && Math.abs(hero.y - y) < 24 << 8) {
            // Only one pickup is held; when two are in range, the last one to think in the frame
            // is collected.
            hero.setPickup(this);
        }
    }

    void collect() {
        if ((flags & DEAD) != 0) {
            return;
        }
        if (type == 45) {
            // Without an amount in parameter A, gold grows with the level: currentLevel 2 pays 10
            // * 3 = 30.
            int gold = paramA > 0 ? paramA : 10 * (GameMain.currentLevel + 1);
            GameMain.addGold(gold);
            Effects.add(x >> 8, (y >> 8) - 32, "\u91d1\u5e01+" + gold, 0xFFD700);
        } else {
            // A typeId of 0 or below falls back to item id 28, and the count is at least 1.
            Card item = Card.create((byte) 1, (short) (typeId > 0 ? typeId : 28));
            item.setCount(Math.max(1, paramA));
            PlayerData.addItem(item);
            Effects.add(x >> 8, (y >> 8) - 32, item.getName() + " x" + item.getCount(), 0x80FF80);
        }
        // DEAD makes a repeated collect return at once and INERT keeps move from walking it; DRAWN
        // is cleared.
        flags = flags & ~DRAWN | DEAD | INERT;
        if (index >= 0) {
            saveProperty(index, (short) 2, flags);
        }
        Mission.refresh();
    }
}
