/*
 * Plays the game through a Host by screen taps and checks static game state. Tests reach play with
 * toPlay, mostly work on the bag page opened by inBag, pick card actions with choose by menu
 * label, and stop the host at the end; Host.until waits wherever the game needs frames to react.
 */
package app.deck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.game.GameMain;
import app.game.Host;
import com.engine.item.Bag;
import com.game.card.Card;
import com.game.card.CardSetA;
import com.game.card.CardSetB;
import com.game.card.CardSetC;
import com.game.card.Deck;
import com.ui.overlay.CardSlot;
import com.ui.overlay.MapTile;
import com.ui.overlay.PopupMenu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick slots, the bag, enhance and shop pages, by taps from a new game. */
@RunWith(RobolectricTestRunner.class)
public class BagPagesTest {
    /**
     * Bag.items keys: the decimal string of a packed int, matched by count and the quick-slot
     * lookups.
     */
    static final String POTION = "" + (0x3000000 | 28 << 8);
    static final String TOOTH = "" + (0x3000000 | 43 << 8);
    static final String SCROLL = "" + (0x1000000 | 29 << 8);

    /** Menu, save slots, new game, hero select, loading and the story text, to play. */
    static void toPlay(Host h, boolean resume) throws Exception {
        h.toSlots();
        // With resume, the tap at (235, 256) on the slot screen continues the saved run instead of
        // starting a new game.
        if (resume) {
            h.tap(235, 256);
        } else {
            h.newGame();
        }
        assertTrue(h.until(() -> GameMain.state == 101, 30000));
        h.waitMs(300);
        h.tap(600, 340);
        assertTrue(h.until(() -> GameMain.state == 4, 5000));
    }

    interface Steps {
        void run(Host h, DeckScreen bag) throws Exception;
    }

    /** Runs the steps on the bag page of a new game in play, then stops the host. */
    static void inBag(Steps steps) throws Exception {
        Host h = Host.start();
        try {
            toPlay(h, false);
            steps.run(h, open(h, 612, 78, DeckScreen.class));
        } finally {
            h.stop();
        }
    }

    /** Closes the page and skips the story text back to play. */
    static void backToPlay(Host h) throws Exception {
        h.tap(616, 19);
        assertTrue(h.until(() -> GameMain.state == 101, 3000));
        h.waitMs(300);
        h.tap(600, 340);
        assertTrue(h.until(() -> GameMain.state == 4, 3000));
    }

    static <T> T open(Host h, int x, int y, Class<T> page) throws Exception {
        h.tap(x, y);
        assertTrue(h.until(() -> page.isInstance(GameRenderer.page), 5000));
        return page.cast(GameRenderer.page);
    }

    /** Taps a card until its menu opens, then the entry. */
    static void choose(Host h, PopupMenu menu, int x, int y, String entry) throws Exception {
        // An open menu is closed first, so the taps below land on the card rather than on a stale
        // menu.
        if (menu.isActive()) {
            h.tap(630, 300);
        }
        for (int i = 0; i < 3 && !menu.isActive(); i++) {
            h.tap(x, y);
        }
        for (MapTile item : menu.items) {
            if (entry.equals(item.getLabel())) {
                h.tap(item.bounds.getX() + 10, item.bounds.getY() + 10);
                return;
            }
        }
        throw new AssertionError("no " + entry + " at " + x + "," + y);
    }

    static int count(String key) {
        Card card = (Card) Bag.items.get(key);
        // A key absent from Bag.items counts as zero.
        return card == null ? 0 : card.getCount();
    }

    /** Cards held outside the boxes. */
    static int held() {
        int n = 0;
        // CardSetC is left out, so opening a box shows up as one more held card.
        for (java.util.Hashtable t : new java.util.Hashtable[] {Bag.items, Deck.cards, CardSetA.cards, CardSetB.cards}) {
            for (Object card : t.values()) {
                n += ((Card) card).getCount();
            }
        }
        return n;
    }

    /**
     * Column pitch of the bag grid: a tap at 300 + n * CELL + 28 hits the centre of column n, so
     * 328 is column 0, 384 column 1 and 440 column 2.
     */
    static final int CELL = 56;

    @Test
    public void bagFiltersEquipsSellsUsesIdentifiesOpensAndCompares() throws Exception {
        inBag((h, d) -> {
            int[] s = GameMain.player.stats;
            int def = s[6];
            Card armour = ((CardSlot) d.slotGroups[3].cells[0][2]).getCard();
            choose(h, d.popupMenu, 300 + 2 * CELL + 28, 68, "装备");
            assertEquals(def + 10, s[6]);
            assertSame(armour, ((CardSlot) d.slotGroups[1].cells[2][0]).getCard());
            // The tap at (43, 43) picks an equipped piece; taking it off leaves s[6] 5 above its
            // start, so that piece gave 5 while the armour's 10 stays.
            choose(h, d.popupMenu, 43, 43, "卸下");
            assertEquals(def + 5, s[6]);
            assertNull(((CardSlot) d.slotGroups[1].cells[0][0]).getCard());
            Card blade = ((CardSlot) d.slotGroups[3].cells[0][3]).getCard();
            choose(h, d.popupMenu, 300 + 3 * CELL + 28, 68, "鉴定");
            assertEquals(1001, blade.getRarity());
            assertEquals(0, count(SCROLL));
            choose(h, d.popupMenu, 300 + 4 * CELL + 28, 68, "比较");
            assertTrue(d.previewActive);
            // These taps end the comparison view and the menu; after the one at (256, 97)
            // slotGroups[3] holds three items, and the later column taps refer to that grid.
            h.tap(320, 180);
            h.tap(630, 300);
            h.tap(256, 97);
            assertEquals(3, d.slotGroups[3].items.length);
            // s[1] is set to 10 so the potion's effect shows as an exact rise to 110.
            s[1] = 10;
            choose(h, d.popupMenu, 328, 68, "使用");
            assertEquals(110, s[1]);
            assertEquals(4, count(POTION));
            int gold = s[14];
            choose(h, d.popupMenu, 300 + 2 * CELL + 28, 68, "出售");
            // Taps at x 388 and 278 change the count in countLabel, ending at 2; confirming at
            // (240, 238) sells that many, for 30 gold, and leaves two teeth.
            h.tap(388, 133);
            h.tap(388, 133);
            h.tap(278, 133);
            assertEquals("2", DeckScreen.countLabel.text);
            h.tap(240, 238);
            assertEquals(gold + 30, s[14]);
            assertEquals(2, count(TOOTH));
            h.tap(256, 211);
            // held is taken before opening, so the check shows that opening empties CardSetC and
            // adds exactly one counted card.
            int held = held();
            choose(h, d.popupMenu, 328, 68, "打开");
            assertTrue(h.until(() -> CardSetC.cards.isEmpty(), 5000));
            assertEquals(held + 1, held());
        });
    }

    @Test
    public void quickSlotsAssignUseSwitchAndComeBackWithTheSavedRun() throws Exception {
        inBag((h, d) -> {
            h.tap(256, 97);
            choose(h, d.popupMenu, 384, 68, "快捷栏");
            // After the quick-bar entry, (482, 328) puts the potion in quickSlot1; (282, 328)
            // switches the bar page, and once its buttons arrive (432, 328) puts it in
            // altQuickSlot2.
            h.tap(482, 328);
            h.tap(282, 328);
            assertTrue("the other page's buttons slide in", h.until(() -> GameMain.quickButton4.isArrived(), 3000));
            h.tap(432, 328);
            h.tap(616, 19);
            Card potion = (Card) Bag.items.get(POTION);
            assertSame(potion, GameMain.quickSlot1.getCard());
            assertSame(potion, GameMain.altQuickSlot2.getCard());
            // Using one from the bag before leaving takes the count to 4, the value the resumed
            // run later shows.
            choose(h, d.popupMenu, 384, 68, "使用");
            backToPlay(h);
            GameMain.player.stats[1] = 10;
            // On page 1 the button at (432, 328) uses the potion in altQuickSlot2: count 3, s[1]
            // 100 higher.
            h.tap(432, 328);
            assertEquals(3, potion.getCount());
            assertEquals(110, GameMain.player.stats[1]);
            h.tap(282, 328);
            assertEquals(0, GameMain.quickBarPage);
            assertTrue(h.until(() -> GameMain.quickButton1.isArrived(), 3000));
            h.tap(482, 328);
            assertEquals(2, potion.getCount());
        });
        Host h = Host.start();
        try {
            // The resumed run has 4 potions and page 1, the state after the bag use but before the
            // play-time taps, which the save therefore does not include.
            toPlay(h, true);
            Card potion = (Card) Bag.items.get(POTION);
            assertEquals(4, potion.getCount());
            assertEquals(1, GameMain.quickBarPage);
            assertSame(potion, GameMain.quickSlot1.getCard());
            assertSame(potion, GameMain.altQuickSlot2.getCard());
            assertNull(GameMain.altQuickSlot1.getCard());
        } finally {
            h.stop();
        }
    }

    @Test
    public void quickSlotAssignSwapsOnItsPageAndPruneDropsUsedUpItems() throws Exception {
        Host h = Host.start();
        try {
            toPlay(h, false);
            Card potion = Card.create((byte) 1, (short) 28);
            Card armour = Card.create((byte) 0, (short) 3);
            GameMain.assignQuickSlot(GameMain.quickSlot1, potion);
            GameMain.assignQuickSlot(GameMain.quickSlot2, armour);
            // Assigning a card already in another slot of the same page swaps, so the armour moves
            // into quickSlot1.
            GameMain.assignQuickSlot(GameMain.quickSlot2, potion);
            assertSame(armour, GameMain.quickSlot1.getCard());
            assertSame(potion, GameMain.quickSlot2.getCard());
            GameMain.switchQuickBar();
            // Across pages there is no swap: the potion stays in quickSlot2 as well as
            // altQuickSlot1.
            GameMain.assignQuickSlot(GameMain.altQuickSlot1, potion);
            assertSame(potion, GameMain.altQuickSlot1.getCard());
            assertSame(potion, GameMain.quickSlot2.getCard());
            potion.setCount(0);
            // Pruning clears every slot, on both pages, whose card count is 0, and keeps the rest.
            GameMain.pruneQuickSlots();
            assertNull(GameMain.quickSlot2.getCard());
            assertNull(GameMain.altQuickSlot1.getCard());
            assertSame(armour, GameMain.quickSlot1.getCard());
        } finally {
            h.stop();
        }
    }

    @Test
    public void enhancePageInlaysAndEnhancesForMaterialsAndGold() throws Exception {
        inBag((h, d) -> {
            EnhanceScreen e = open(h, 356, 340, EnhanceScreen.class);
            GameMain.addGold(1000);
            int[] s = GameMain.player.stats;
            int atk = s[5];
            Card sword = ((CardSlot) e.slotGroups[3].cells[0][1]).getCard();
            choose(h, e.actionMenu, 435, 65, "强化");
            h.tap(320, 135);
            choose(h, e.actionMenu, 385, 65, "镶嵌");
            h.tap(320, 97);
            choose(h, e.actionMenu, 485, 65, "强化");
            assertSame(sword, EnhanceScreen.equipSlot.getCard());
            assertEquals("100", EnhanceScreen.statusLabel.text);
            // The button at (135, 280) runs the prepared operation; until waits for its result,
            // socket 0 becoming 8, before gold, s[5] and the material tables are checked.
            h.tap(135, 280);
            assertTrue(h.until(() -> sword.sockets[0] == 8, 8000));
            assertEquals(1000 - 300, s[14]);
            assertEquals(atk + 5, s[5]);
            assertEquals(1, ((Card) CardSetA.cards.get("" + (8 << 24 | 8 << 8))).getCount());
            assertEquals(2, CardSetB.cards.size());
            // A second run through the same button enhances instead: level 1, another 100 gold,
            // and 2 of that key left in CardSetB.
            choose(h, e.actionMenu, 385, 65, "强化");
            h.tap(135, 280);
            assertTrue(h.until(() -> sword.getEnhanceLevel() == 1, 8000));
            assertEquals(1000 - 400, s[14]);
            assertTrue(s[5] > atk + 5);
            assertEquals(2, ((Card) CardSetB.cards.get("" + (0x3000000 | 40 << 8))).getCount());
        });
    }

    @Test
    public void shopButtonsOpenPagesAndPurchasesAreRefused() throws Exception {
        inBag((h, d) -> {
            open(h, 457, 340, ShopScreen.class);
            // Waits for a pixel of the rendered frame to take the shop's colour, since the page
            // covers the tab bar only once drawn.
            assertTrue("the shop covers the bag's tab bar", h.until(() -> h.frame().getPixel(50, 340) == 0xFF303048, 2000));
            int gold = GameMain.player.stats[14];
            int bag = held();
            for (int[] buy : new int[][] {{235, 80}, {85, 130}, {405, 80}, {555, 80}, {555, 130}}) {
                h.tap(buy[0], buy[1]);
            }
            h.waitMs(300);
            assertNull(GameMain.payHandler);
            assertEquals(0, GameMain.payPoints);
            assertEquals(gold, GameMain.player.stats[14]);
            assertEquals(bag, held());
            assertTrue(GameRenderer.page instanceof ShopScreen);
            h.tap(85, 80);
            assertTrue(h.until(() -> GameMain.state == 38 && GameRenderer.page instanceof DeckScreen, 3000));
            open(h, 457, 340, ShopScreen.class);
            backToPlay(h);
            open(h, 612, 78, DeckScreen.class);
            open(h, 457, 340, ShopScreen.class);
            // The player object is kept so the end can check that the shop path at (405, 130) and
            // back did not replace the run.
            Object run = GameMain.player;
            h.tap(405, 130);
            assertTrue("钻石 stays in the run", h.until(() -> GameMain.state == 40 && GameRenderer.page instanceof ShopScreen, 3000));
            backToPlay(h);
            assertSame(run, GameMain.player);
        });
    }
}
