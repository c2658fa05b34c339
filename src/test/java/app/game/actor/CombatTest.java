/*
 * Tests combat and reward rules on level 0 under Robolectric without starting the activity. Before
 * each test, setup reloads the level data, clears properties, mission status and the bag, puts a
 * fresh PlayerData into the static GameMain.player, and resets the gold marks. Each test then
 * drives actors directly through hurt, addExp, collect, tryDrop and spawnActor. The two gold marks
 * are shared statics that must stay at gold plus 38 and gold plus 99, and marksInStep checks this
 * after every change to gold.
 */
package app.game.actor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.game.GameData;
import app.game.GameMain;
import com.engine.item.Bag;
import com.engine.quest.Mission;
import com.game.card.Card;
import com.ui.particle.ParticleEmitter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules under play: blows, kills, EXP, pick-ups, drops. */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
    PlayerData hero;

    @Before
    public void level() {
        GameData.loadLevel(0);
        Renderable.clearProperties();
        for (Mission m : Mission.missions) {
            m.status = 0;
        }
        hero = GameMain.player = new PlayerData();
        hero.stats[10] = 0;
        // Before any gold is earned, the marks start at 38 and 99, so the invariant that
        // marksInStep checks already holds at zero gold.
        GameMain.fireEmitter = new ParticleEmitter(1, 0, 1, 1);
        GameMain.goldMarkA = 38;
        GameMain.goldMarkB = 99;
        Bag.items.clear();
    }

    /**
     * Initialises the actor from the level record at index, fails the test if init returns false,
     * and returns the same actor so it can be used in place.
     */
    static <T extends Renderable> T actor(T actor, int index) {
        assertTrue(actor.init((short) index, index, false));
        return actor;
    }

    void marksInStep() {
        assertEquals(hero.stats[14] + 38, GameMain.goldMarkA);
        assertEquals(hero.stats[14] + 99, GameMain.goldMarkB);
    }

    @Test
    public void blowsTakeAttackLessHalfDefenceAndAKillPaysExpAndGold() {
        MonsterActor m = actor(new MonsterActor(), 1);
        m.stats[9] = 0;
        int hp = m.stats[1];
        // The expected base is the hero's power minus half of the monster's index 6 stat. For
        // example, power 20 and a stat of 6 give a base of 17, and the roll may add up to 17/8 + 1
        // = 3, so the accepted range is 17 to 20.
        int base = hero.power() - m.stats[6] / 2;
        int damage = m.hurt(hero, 100);
        assertTrue(damage >= base && damage <= base + base / 8 + 1);
        assertEquals(hp - damage, m.stats[1]);
        assertEquals(Renderable.HURT, m.action);
        // At 1 HP the next blow is fatal. HP must clamp at 0, the action must become DYING, and
        // the monster's index 7 and 14 values must pass to the hero.
        m.stats[1] = 1;
        m.hurt(hero, 100);
        assertEquals(0, m.stats[1]);
        assertEquals(Renderable.DYING, m.action);
        assertEquals(m.stats[7], hero.stats[7]);
        assertEquals(m.stats[14], hero.stats[14]);
        marksInStep();
        // A dying monster takes no further damage and does not pay a second reward.
        assertEquals(0, m.hurt(hero, 100));
        assertEquals(m.stats[14], hero.stats[14]);
    }

    @Test
    public void expFillsLevelsInTurnAndKeepsTheRest() {
        hero.stats[1] = 1;
        // Gives exactly enough to finish levels 1 and 2, plus 5. The hero must end at level 3
        // (index 19) with 5 carried over, the index 15 target set to expNeeded(3), 2 at index 34,
        // and HP refilled to a maximum above 120.
        hero.addExp(PlayerData.expNeeded(1) + PlayerData.expNeeded(2) + 5);
        assertEquals(3, hero.stats[19]);
        assertEquals(5, hero.stats[7]);
        assertEquals(PlayerData.expNeeded(3), hero.stats[15]);
        assertEquals(2, hero.stats[34]);
        assertEquals(hero.stats[2], hero.stats[1]);
        assertTrue(hero.stats[2] > 120);
    }

    @Test
    public void pickupsFillThePurseAndTheBagOnce() {
        PickupActor gold = actor(new PickupActor(), 9);
        // Collecting twice checks that a pick-up pays only once: 50 gold, and a single tooth card
        // whose actor is left DEAD.
        gold.collect();
        gold.collect();
        assertEquals(50, hero.stats[14]);
        marksInStep();
        PickupActor tooth = actor(new PickupActor(), 6);
        tooth.collect();
        tooth.collect();
        // Bag keys are type 3 in the top byte and the id shifted left 8, written as a decimal
        // string.
        Card card = (Card) Bag.items.get(String.valueOf(0x3000000 | 43 << 8));
        assertEquals(1, card.getCount());
        assertTrue(tooth.hasFlags(Renderable.DEAD));
    }

    @Test
    public void killsArmADropAtTheTableChance() {
        int armed = 0;
        // Resets dropDelay to -1 before each of 300 tries, so an armed drop shows as 20. The test
        // passes only if between 46 and 139 tries arm, about 15 to 47 percent.
        for (int i = 0; i < 300; i++) {
            GameMain.dropDelay = -1;
            GameMain.tryDrop(52);
            if (GameMain.dropDelay == 20) {
                armed++;
                assertEquals(52, GameMain.dropActorType);
            }
        }
        assertTrue(armed > 45 && armed < 140);
    }

    @Test
    public void aFullPoolSpawnsNothingAndNoRecordMeansNoType() {
        int head = GameMain.freeActorHead;
        // A free-list head of -1 leaves no pooled actor, so spawnActor must return null. The head
        // is restored so that later spawns still find the pool.
        GameMain.freeActorHead = -1;
        assertNull(GameMain.spawnActor(1, true));
        GameMain.freeActorHead = head;
        // With no record (-1), prepareSpawn must leave pendingSpriteId at -1.
        GameMain.prepareSpawn(-1);
        assertEquals(-1, GameMain.pendingSpriteId);
    }
}
