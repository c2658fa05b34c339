/*
 * Drives the static slot table of Layouter through claiming, placing, animating and freeing, and
 * draws it onto a 640 by 360 bitmap to check pixels. Slots are shared by all tests, so each test
 * starts from a reset. frame() acts as the clock: each call is one draw, and it returns field 0 of
 * the slot, which the tests treat as its state.
 */
package com.ui.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import app.game.GameMain;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.graphics.Graphics;

/** The popup slots of the Layouter, claimed, placed, animated, drawn and freed. */
@RunWith(RobolectricTestRunner.class)
public class LayouterTest {
   Bitmap bmp;
   Graphics g;

   @Before
   public void clear() {
      // Without this reset, slots claimed by an earlier test would still be held.
      Layouter.resetAllSlots();
      // Drawing framed slots reads GameMain.cornerImages, so the borders must be loaded before any
      // draw.
      GameMain.loadBorders();
      bmp = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
      g = new Graphics(new Canvas(bmp));
   }

   int frame(int slot) {
      // Clearing to zero first means any pixel that stays 0 was not painted by this draw.
      bmp.eraseColor(0);
      Layouter.draw(g);
      return Layouter.get(slot, (byte)0);
   }

   @Test
   public void slotsAreClaimedInTurnAndFreedByReleaseAndReset() {
      for(int i = 0; i < 10; ++i) {
         assertEquals(i, Layouter.allocateSlot(0, 0, 10, 10, 50, 50, 0, true, 1));
      }

      // Only ten slots exist, so the eleventh claim returns -1.
      assertEquals(-1, Layouter.allocateSlot(0, 0, 10, 10, 50, 50, 0, true, 1));
      // Releasing -1 raises no error, and freeing 4 makes it the next index handed out.
      Layouter.release(-1);
      Layouter.release(4);
      assertEquals(4, Layouter.allocateSlot(0, 0, 10, 10, 50, 50, 0, true, 1));
      Layouter.resetAllSlots();
      assertEquals(0, Layouter.allocateSlot(0, 0, 10, 10, 50, 50, 0, true, 1));
      assertEquals(1, Layouter.get(0, (byte)0));
   }

   @Test
   public void popupsGoBesideTheAnchorAndKeepTheSizeThatFits() {
      // Field 3 is checked against the third argument, which the tall and broad cases keep
      // unchanged.
      int wide = Layouter.placeSlot(500, 300, 300, 100, 10, 0, false, 1);
      assertEquals(320, Layouter.get(wide, (byte)1));
      assertEquals(190, Layouter.get(wide, (byte)2));
      int tall = Layouter.placeSlot(500, 100, 100, 200, 10, 0, false, 1);
      assertEquals(390, Layouter.get(tall, (byte)1));
      assertEquals(100, Layouter.get(tall, (byte)3));
      int broad = Layouter.placeSlot(320, 100, 500, 100, 10, 0, false, 1);
      assertEquals(500, Layouter.get(broad, (byte)3));
      assertEquals(110, Layouter.get(broad, (byte)2));
   }

   @Test
   public void framesOpenByShrinkingInsetsAndCloseByGrowingThemUntilFreed() {
      int s = Layouter.allocateSlot(0, 0, 100, 100, 200, 80, 0, true, 0);
      assertEquals(1, frame(s));
      int corner = bmp.getPixel(94, 94);
      assertNotEquals(0, corner);
      // Field 0 is set to 2, and fields 6 and 7 are set before the next draw uses them.
      Layouter.set(s, (byte)0, 2);
      Layouter.set(s, (byte)6, 5);
      Layouter.set(s, (byte)7, 3);
      assertEquals(2, frame(s));
      // While field 0 is 2, the border corner at (94,94) stays blank.
      assertEquals(0, bmp.getPixel(94, 94));
      int frames = 1;
      while(frame(s) == 2) {
         ++frames;
      }

      // State 2 lasts two draws, counting the one above and one more in the loop, after which the
      // corner is painted again.
      assertEquals(2, frames);
      assertEquals(corner, bmp.getPixel(94, 94));
      Layouter.set(s, (byte)0, 3);
      frames = 0;
      // After field 0 is set to 3, the corner stays blank on every draw until field 0 drops to 0.
      while(frame(s) == 3) {
         assertEquals(0, bmp.getPixel(94, 94));
         ++frames;
      }

      assertEquals(0, Layouter.get(s, (byte)0));
      // Closing takes eleven draws, and a slot at 0 is free, so the next claim returns the same
      // index.
      assertEquals(11, frames);
      assertEquals(s, Layouter.allocateSlot(0, 0, 0, 0, 10, 10, 0, true, 1));
   }

   @Test
   public void framedPopupsFillInsideTheBorderImagesAndMatchLeftAndRight() {
      int s = Layouter.allocateSlot(0, 0, 100, 100, 200, 80, 0, true, 0);
      frame(s);
      assertEquals(-14474720, bmp.getPixel(200, 140));
      int w = GameMain.cornerImages[3].getWidth();
      int h = GameMain.cornerImages[3].getHeight();
      // The last pixel of corner image 3 shows up at (305, 189), past the frame's 300 and 180
      // edges.
      assertEquals(GameMain.cornerImages[3].image.getPixel(w - 1, h - 1), bmp.getPixel(306 - 1, 190 - 1));
      // Five columns from x 93 are compared with mirrored columns from x 306, with each ARGB byte
      // within 8.
      for(int x = 0; x < 5; ++x) {
         int a = bmp.getPixel(93 + x, 140);
         int b = bmp.getPixel(306 - x, 140);
         for(int shift = 0; shift < 32; shift += 8) {
            assertTrue("column " + x, Math.abs((a >>> shift & 255) - (b >>> shift & 255)) < 8);
         }
      }
   }
}
