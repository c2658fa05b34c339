/*
 * Runs the full activity through Host to check three things. A portal must move the hero to the
 * other level at the portal's respawn point and autosave into slot 0. After a restart, continuing
 * that slot must land on the saved level with the saved HP. And SaveData.save and load must
 * round-trip hero stats, level, play time, bag and worn cards, quest flags and counters, and
 * mission status. Because the game's static fields outlive a Host, each test overwrites the values
 * it expects before loading, so that only the load can put them back.
 */
package app.game.save;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import app.game.GameMain;
import app.game.Host;
import app.game.actor.PlayerData;
import app.log.EventLog;
import com.engine.item.Bag;
import com.engine.quest.Mission;
import com.engine.quest.QuestState;
import com.game.card.Card;
import com.game.card.Deck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level change through a portal, respawn there, autosave and continue; save and load of a run. */
@RunWith(RobolectricTestRunner.class)
public class RunSaveTest {
    /**
     * Skips the story, then holds the pad toward x until the hero steps into a portal and plays on
     * the level at the portal's respawn point.
     */
    static void walkIntoPortal(Host h, int x, int level, int respawnX, int respawnY) throws Exception {
        // The tap at 598,338 skips the story, and state 4 is the state the loading screen hands
        // over to.
        h.tap(598, 338);
        assertTrue(h.until(() -> GameMain.state == 4, 3000));
        // Holding the pad keeps the hero walking until the portal switches to state 3, the loading
        // state. The release follows so the hero is standing when the new level starts.
        h.touch(MotionEvent.ACTION_DOWN, x, 285);
        assertTrue(h.until(() -> GameMain.state == 3, 40000));
        h.touch(MotionEvent.ACTION_UP, x, 285);
        assertTrue(h.until(() -> GameMain.state == 4, 10000));
        assertEquals(level, GameMain.currentLevel);
        // Positions carry 8 fraction bits, so >> 8 gives the pixel coordinates that the respawn
        // point is given in.
        assertEquals(respawnX, GameMain.player.x >> 8);
        assertEquals(respawnY, GameMain.player.y >> 8);
    }

    @Test
    public void portalChangesLevelAndTheSavedRunContinuesThere() throws Exception {
        Host h = Host.start();
        int hp;
        try {
            h.toSlots();
            h.newGame();
            // State 101 is the story screen that a new game shows before play.
            assertTrue(h.until(() -> GameMain.state == 101, 25000));
            // Walking toward x 135 on level 0 reaches the portal to level 1, which respawns the
            // hero at 160,320.
            walkIntoPortal(h, 135, 1, 160, 320);
            assertTrue("the portal saved the run", EventLog.slotSaved[0]);
            hp = GameMain.player.stats[1];
        } finally {
            h.stop();
        }
        h = Host.start();
        try {
            h.toSlots();
            // Level and HP are overwritten after the restart, so the continue tap on slot 0 at
            // 235,255 must restore both from the save.
            GameMain.currentLevel = 0;
            GameMain.player.stats[1] = 1;
            h.tap(235, 255);
            assertTrue(h.until(() -> GameMain.state == 101, 15000));
            assertEquals(1, GameMain.currentLevel);
            assertEquals(hp, GameMain.player.stats[1]);
            // Walking toward x 15 on level 1 leads back to level 0 at 1380,384.
            walkIntoPortal(h, 15, 0, 1380, 384);
        } finally {
            h.stop();
        }
    }

    @Test
    public void saveAndLoadKeepHeroBagQuestsAndLevel() throws Exception {
        Host h = Host.start();
        try {
            // Waits up to 8 s for state 22 so the activity is up before the test swaps in its own
            // player.
            h.until(() -> GameMain.state == 22, 8000);
            GameMain.player = new PlayerData();
            int[] stats = GameMain.player.stats;
            // Distinct values i*3+1 in every stat slot make any shifted, dropped or swapped index
            // fail the array comparison after load.
            for (int i = 0; i < stats.length; i++) {
                stats[i] = i * 3 + 1;
            }
            int[] saved = stats.clone();
            GameMain.currentLevel = 1;
            GameMain.playSeconds = 321;
            Bag.items.clear();
            Deck.cards.clear();
            // The bag gets a stack of three type 1, id 28 cards. A type 0 weapon with value 2 at
            // index 1, rune 8 in socket 1 and flag 7 set also goes through Bag.add, and the load
            // must bring it back into Deck.cards.
            Card potion = Card.create((byte) 1, (short) 28);
            potion.setCount(3);
            Bag.add(potion);
            Card weapon = Card.create((byte) 0, (short) 2);
            weapon.values[1] = 2;
            weapon.sockets[1] = 8;
            weapon.flags[7] = 1;
            Bag.add(weapon);
            QuestState.flags[3] = true;
            QuestState.counters[1] = 2;
            Mission.missions[2].status = 1;
            SaveData.save(1);

            // Everything that was saved is zeroed or replaced with fresh arrays, so the asserts
            // can only pass through SaveData.load.
            stats[1] = 0;
            stats[14] = 0;
            GameMain.currentLevel = 0;
            GameMain.playSeconds = 0;
            Bag.items.clear();
            Deck.cards.clear();
            QuestState.flags = new boolean[QuestState.flags.length];
            QuestState.counters = new short[QuestState.counters.length];
            Mission.missions[2].status = 0;
            SaveData.load(1);

            assertEquals(1, GameMain.currentLevel);
            assertEquals(321, GameMain.playSeconds);
            assertArrayEquals(saved, SaveData.playerData);
            // Loading the gold also resets both marks to gold plus 38 and gold plus 99.
            assertEquals(saved[14] + 38, GameMain.goldMarkA);
            assertEquals(saved[14] + 99, GameMain.goldMarkB);
            Card bagged = (Card) Bag.items.get(String.valueOf(potion.getId()));
            assertEquals(3, bagged.getCount());
            assertEquals(potion.getCode(), bagged.getCode());
            Card worn = (Card) Deck.cards.get(String.valueOf(weapon.getId()));
            assertEquals(weapon.getCode(), worn.getCode());
            assertArrayEquals(weapon.values, worn.values);
            assertArrayEquals(weapon.sockets, worn.sockets);
            assertEquals(1, worn.flags[7]);
            assertTrue(QuestState.flags[3]);
            assertEquals(2, QuestState.counters[1]);
            assertEquals(1, Mission.missions[2].status);
        } finally {
            // Clearing the static player keeps this hand-built PlayerData out of later tests.
            GameMain.player = null;
            h.stop();
        }
    }
}
