/*
 * Manages up to ten popup frames, stored as rows in slots and drawn over the game. placeSlot picks
 * a position around an anchor point and allocateSlot claims a free row. Callers keep the returned
 * index, read and write fields through get and set, and give the slot back with release. draw must
 * run every frame: it paints shown slots and steps the opening and closing animations, whose
 * counters in fields 6 and 7 set the insets. Group 1 gets a filled panel and an optional arrow,
 * while groups 0 and 2 get corner images and a padded outline, with group 2 offset by the camera
 * scroll.
 */
package com.ui.overlay;

import platform.display.GameCanvas;
import platform.graphics.Graphics;
import app.game.ErrorLogger;
import app.game.GameMain;
import app.game.Gfx;
import app.game.view.Camera;

/**
 * Fixed pool of 10 popup slots, each a row of 16 ints. State 0 is free and 1 is fully shown.
 * States 2, 5 and 6 shrink the insets toward the full frame and then switch to 1. States 3, 7 and
 * 8 grow the insets and then free the slot.
 */
public final class Layouter {
   public static int currentSlot;
   public static int colorOutline = 0x650407;
   public static int colorFill = 0x232220;
   public static int colorAltFill = 0x3F77AAFF;
   public static int colorAltOutline = 0x3F7700FF;
   public static int colorDefault = 0x7F3D4959;
   public static int emptyState = -1;
   public static int passCount = 2;
   public static int speedTicks = 2;
   public static int stepCount = 2;
   public static int activeSlot = -1;
   public static int focusedSlot = -1;
   public static int pendingSlot = -1;
   public static int openingSlot = -1;
   public static int closingSlot = -1;
   public static int[] slotLevels;
   public static int padX;
   public static int padY;
   public static int[] pulseTable;
   public static int[] scratchPoints;
   public static short arrowSize;
   // per slot: [0] state, [1..4] x, y, w, h, [5] layer, [6..7] animation steps, [8] drawn flag,
   // [9] previous state, [10..11] anchor, [12] arrow flag, [13] group, [14] pulse index, [15] pulse width
   public static int[][] slots = new int[10][16];

   /**
    * field is a column 0 to 15 as listed above, so get(slot, 1) and get(slot, 2) give the top-left
    * corner.
    */
   public static int get(int slot, byte field) {
      return slots[slot][field];
   }

   /**
    * Claims the first free slot (state 0) and returns its index, or -1 when all 10 are in use. New
    * slots always start in state 1, with the drawn flag at -1.
    */
   public static int allocateSlot(int anchorX, int anchorY, int x, int y, int w, int h, int layer, boolean outward, int group) {
      int result = -1;

      // The scan runs in index order, so the lowest free row is reused first.
      for(int i = 0; i < 10; ++i) {
         if(slots[i][0] == 0) {
            slots[i][0] = 1;
            slots[i][1] = x;
            slots[i][2] = y;
            slots[i][10] = anchorX;
            slots[i][11] = anchorY;
            slots[i][3] = w;
            // The stored height is 4 more than requested, so h = 100 is stored as 104.
            slots[i][4] = h + 4;
            slots[i][5] = layer;
            // An arrow toward the anchor is drawn only for inward popups (flag 1).
            if(outward) {
               slots[i][12] = 0;
            } else {
               slots[i][12] = 1;
            }

            if(slots[i][0] == 4) {
               slots[i][6] = w / 4 - 1;
               slots[i][7] = h / 4 - 1;
            } else if(slots[i][0] == 2) {
               slots[i][6] = w / 2 / 6 - 1;
               slots[i][7] = h / 2 / 6 - 1;
            } else if(slots[i][0] == 6) {
               slots[i][7] = h / 2 / 4 - 1;
            } else if(slots[i][0] == 5) {
               slots[i][6] = w / 2 / 4 - 1;
            }

            // Field 8 is the drawn flag: draw sets it to 1 on a frame in state 1 and to 0 on
            // animating frames.
            slots[i][8] = -1;
            slots[i][13] = group;
            result = i;
            // Ends the loop so only one slot is claimed per call.
            i = 10;
         }
      }

      return result;
   }

   /**
    * Clamps the size to 630 x 350, then places the popup. Wider-than-tall popups go above or below
    * the anchor. Others go to the left or right of it.
    */
   public static int placeSlot(int anchorX, int anchorY, int w, int h, int margin, int layer, boolean outward, int group) {
      if(w >= 630) {
         w = 630;
      }

      if(h >= 350) {
         h = 350;
      }

      // A wide popup loses the margin from its height allowance so it fits above or below the
      // anchor, and a tall one loses it from its width. With margin 20, a wide popup is at most
      // 330 high.
      if(w > h) {
         if(h >= 630) {
            h = 630;
         }

         if(h >= 350 - margin) {
            h = 350 - margin;
         }
      } else if(w >= 630 - margin) {
         w = 630 - margin;
      }

      // x starts one margin right of the anchor. Tall popups in the left half keep it, and the
      // other branches replace it.
      int x = anchorX + margin;
      int y;
      if(w > h) {
         // The popup goes above the anchor when the anchor is in the lower half (y > 180), or
         // whenever outward is set.
         if(anchorY > 180 || outward) {
            y = anchorY - margin - h;
         } else {
            y = anchorY + margin;
         }

         // Centres on the anchor but keeps 10 px from the edges. For example, anchorX = 500 and w
         // = 300 give 630 - 500 = 130 < 150, so x = 500 - (300 - 130) - 10 = 320 and the right
         // edge is 620.
         if(anchorX <= 320) {
            if(anchorX <= w / 2) {
               x = 10;
            } else {
               // In the left half the centred x is shifted 10 px right, and an anchor nearer the
               // left edge than half the width pins the popup at x = 10. For example, anchorX =
               // 200 and w = 100 give x = 160.
               x = anchorX - w / 2 + 10;
            }
         } else if(630 - anchorX < w / 2) {
            x = anchorX - (w - (630 - anchorX)) - 10;
         } else {
            x = anchorX - w / 2;
         }
      } else {
         if(anchorX <= 320) {
            // In the left half the popup sits right of the anchor and is narrowed so its right
            // edge stops at 630. For example, anchorX = 300, margin 10 and w = 400 give x = 310
            // and w = 320.
            if(w >= 630 - x) {
               w = 630 - x;
            }
         } else if(anchorX - margin > w) {
            // In the right half the popup goes left of the anchor when it fits. Otherwise it
            // starts at 10 and its width shrinks to end one margin before the anchor.
            x = anchorX - margin - w;
         } else {
            x = 10;
            w = anchorX - margin;
         }

         // Centres vertically on the anchor, clamped to the area. For example, anchorY = 300 and h
         // = 200 give 100 >= 50, so y = 150 and the bottom edge lands at 350.
         if(anchorY > 180) {
            if(h / 2 >= anchorY) {
               y = 10;
            } else if(h >= 350) {
               y = 10;
               h = 350;
            } else if(h / 2 >= 350 - anchorY) {
               y = 350 - h;
            } else {
               y = anchorY - h / 2;
            }
         } else if(h / 2 - 180 >= 0) {
            y = 10;
         } else if(anchorY - h / 2 < 0) {
            y = 5;
         } else {
            y = anchorY - h / 2;
         }
      }

      // The returned index is -1 when all ten slots are taken, and release ignores such a negative
      // index.
      return allocateSlot(anchorX, anchorY, x, y, w, h, layer, outward, group);
   }

   /**
    * Frees every slot at once, with no closing animation.
    */
   public static void resetAllSlots() {
      // State 0 alone makes a row claimable again. Fields 6, 7, 9, 14 and 15 keep their old
      // values.
      if(slots != null) {
         for(int i = 0; i < 10; ++i) {
            slots[i][0] = 0;
            slots[i][8] = 0;
         }
      }

   }

   /**
    * A negative index, such as the -1 from a failed allocation, is ignored. Indexes above 9 are
    * not checked.
    */
   public static void release(int slot) {
      if(slots != null && slot >= 0) {
         slots[slot][0] = 0;
         slots[slot][8] = 0;
      }

   }

   public static void set(int slot, byte field, int value) {
      // Setting field 0 to 2, 5 or 6 makes draw open the frame from the insets already in fields 6
      // and 7. Setting it to 3, 7 or 8 makes draw close the frame from them and then free the
      // slot.
      slots[slot][field] = value;
   }

   /**
    * Only group-2 slots can be moved. Calls for other groups are silently ignored.
    */
   public static void setSlotPosition(int slot, int x, int y) {
      if(slots[slot][13] == 2) {
         slots[slot][1] = x;
         slots[slot][2] = y;
      }

   }

   /**
    * Draws and advances every slot. currentSlot must be set before each slot because the arrow
    * code in drawSlotBorder reads it instead of its slot parameter.
    */
   public static void draw(Graphics g) {
	  // The clip is reset to the whole canvas first, so an earlier clip cannot cut off popups.
	  g.setClip(0, 0, GameCanvas.WIDTH, GameCanvas.HEIGHT);
      if(slots != null) {
         for(int p = 0; p < 10; ++p) {
            currentSlot = p;
            if(p < 0) {
               ErrorLogger.report();
            } else {
               // State 0, state 4 and any other unlisted state draw nothing.
               switch(slots[p][0]) {
               case 1: {
                  int x = slots[p][1];
                  int y = slots[p][2];
                  int w = slots[p][3];
                  int h = slots[p][4];
                  // The stored height already includes the extra 4 added by allocateSlot.
                  drawSlotFrame(g, p, x, y, w, h);
                  slots[p][8] = 1;
                  break;
               }
               case 2:
               case 5:
               case 6:
                  // Animating slots clear the drawn flag, so field 8 reads 1 only after a frame
                  // spent fully shown.
                  slots[p][8] = 0;

                  // Each frame advances the animation passCount steps. Only the last pass draws,
                  // so with passCount 2 the popup moves two steps per visible frame.
                  for(int pass = 0; pass < passCount; ++pass) {
                     int insetX;
                     int insetY;
                     if(slots[p][0] == 2) {
                        // Opening steps are 6 px for state 2 and 4 px otherwise. For example, step
                        // 9 at 6 px insets each side by 54.
                        insetX = slots[p][6] * 6;
                        insetY = slots[p][7] * 6;
                     } else {
                        insetX = slots[p][6] * 4;
                        insetY = slots[p][7] * 4;
                     }

                     if(pass == passCount - 1) {
                        // The frame shrinks by the inset on both sides around the same centre. A
                        // width of 200 at step 9 with 6 px steps draws 200 - 108 = 92 wide,
                        // starting 54 px in.
                        int w = slots[p][3] - insetX * 2;
                        int x = slots[p][1] + insetX;
                        int h = slots[p][4] - insetY * 2;
                        int y = slots[p][2] + insetY;
                        drawSlotFrame(g, p, x, y, w, h);
                     }

                     // State 2 counts both steps down, state 5 only the horizontal one and state 6
                     // only the vertical one. Each counter stops at 0.
                     if(slots[p][0] == 2) {
                        if(slots[p][6] > 0) {
                           --slots[p][6];
                        }

                        if(slots[p][7] > 0) {
                           --slots[p][7];
                        }
                     } else if(slots[p][0] == 5) {
                        if(slots[p][6] > 0) {
                           --slots[p][6];
                        }
                     } else if(slots[p][0] == 6 && slots[p][7] > 0) {
                        --slots[p][7];
                     }

                     // Completion needs both steps at zero. States 5 and 6 count down only one
                     // axis, so the other must already be zero.
                     if(slots[p][6] == 0 && slots[p][7] == 0) {
                        // The animation kind is kept in field 9 before the slot becomes plain
                        // shown.
                        slots[p][9] = slots[p][0];
                        slots[p][0] = 1;
                     }
                  }
                  break;
               case 3:
               case 7:
               case 8:
                  slots[p][8] = 0;

                  // Closing mirrors opening: the counters rise by one per pass toward maxStep, and
                  // each frame shows only the last pass.
                  for(int pass = 0; pass < passCount; ++pass) {
                     int insetX;
                     int insetY;
                     int maxStepX;
                     int maxStepY;
                     if(slots[p][0] == 2) {
						insetX = slots[p][6] * 6;
						insetY = slots[p][7] * 6;
						maxStepX = slots[p][3] / 2 / 6 - 1;
						maxStepY = slots[p][4] / 2 / 6 - 1;
                     } else {
                        insetX = slots[p][6] * 4;
                        insetY = slots[p][7] * 4;
                        // The inset stops just short of collapsing the frame. For example, w = 200
                        // gives 200 / 2 / 4 - 1 = 24 steps, an inset of 96 per side and 8 px of
                        // width left.
                        maxStepX = slots[p][3] / 2 / 4 - 1;
                        maxStepY = slots[p][4] / 2 / 4 - 1;
                     }

                     // A slot freed on an earlier pass is still drawn once, at its final inset, on
                     // the last pass of that frame.
                     if(pass == passCount - 1) {
                        int x = slots[p][1] + insetX;
                        int w = slots[p][3] - insetX * 2;
                        int y = slots[p][2] + insetY;
                        int h = slots[p][4] - insetY * 2;
                        drawSlotFrame(g, p, x, y, w, h);
                     }

                     // State 3 grows both insets, state 7 only the horizontal one and state 8 only
                     // the vertical one.
                     if(slots[p][0] == 3) {
                        if(slots[p][6] < maxStepX) {
                           ++slots[p][6];
                        }

                        if(slots[p][7] < maxStepY) {
                           ++slots[p][7];
                        }
                     } else if(slots[p][0] == 7) {
                        if(slots[p][6] < maxStepX) {
                           ++slots[p][6];
                        }
                     } else if(slots[p][0] == 8 && slots[p][7] < maxStepY) {
                        ++slots[p][7];
                     }

                     // Reaching the maximum inset frees the slot, so it is reusable the next time
                     // allocateSlot runs.
                     if(slots[p][0] == 3) {
                        if(slots[p][6] == maxStepX && slots[p][7] == maxStepY) {
                           slots[p][0] = 0;
                        }
                     } else if(slots[p][0] == 7) {
                        if(slots[p][6] == maxStepX) {
                           slots[p][0] = 0;
                        }
                     } else if(slots[p][0] == 8 && slots[p][7] == maxStepY) {
                        slots[p][0] = 0;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Groups 0 and 2 grow the rectangle by padX and padY on each side and need the corner images
    * loaded. Without them nothing is drawn. Other groups draw only the border.
    */
   private static void drawSlotFrame(Graphics g, int slot, int x, int y, int w, int h) {
      // Each corner image is anchored to its own corner of the padded rectangle, so images of any
      // size sit inside it.
      if(slots[slot][13] == 0) {
         if(GameMain.cornerImages[0] != null) {
            x += -padX;
            y += -padY;
            w += padX << 1;
            h += padY << 1;
            Gfx.fillRect(g, x, y, w, h, 0xFF232220);
            // The border gets the unpadded rectangle because drawSlotBorder adds the padding
            // itself. Passing the grown one would pad twice.
            drawSlotBorder(g, slot, x + padX, y + padY, w - (padX << 1), h - (padY << 1));
            g.drawImage(GameMain.cornerImages[0], x, y, Graphics.LEFT | Graphics.TOP);
            g.drawImage(GameMain.cornerImages[1], x, y + h, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(GameMain.cornerImages[2], x + w, y, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(GameMain.cornerImages[3], x + w, y + h, Graphics.RIGHT | Graphics.BOTTOM);
         }
      } else if(slots[slot][13] == 2) {
         // group 2 follows the camera scroll
         if(GameMain.cornerImages[0] != null) {
            x += -padX;
            y += -padY;
            w += padX << 1;
            h += padY << 1;
            // The fill is shifted by the camera here, but the border gets unshifted coordinates,
            // since drawSlotBorder subtracts the scroll itself for group 2.
            Gfx.fillRect(g, x - Camera.scrollX, y - Camera.scrollY, w, h, 0xCF43556B);
            drawSlotBorder(g, slot, x + padX, y + padY, w - (padX << 1), h - (padY << 1));
            g.drawImage(GameMain.cornerImages[0], x - Camera.scrollX, y - Camera.scrollY, Graphics.LEFT | Graphics.TOP);
            g.drawImage(GameMain.cornerImages[1], x - Camera.scrollX, y + h - Camera.scrollY, Graphics.LEFT | Graphics.BOTTOM);
            g.drawImage(GameMain.cornerImages[2], x + w - Camera.scrollX, y - Camera.scrollY, Graphics.RIGHT | Graphics.TOP);
            g.drawImage(GameMain.cornerImages[3], x + w - Camera.scrollX, y + h - Camera.scrollY, Graphics.RIGHT | Graphics.BOTTOM);
         }
      } else {
         // Group 1 and any other group draw the border at the given rectangle without padding.
         // Only groups 0, 1 and 2 have a case in drawSlotBorder.
         drawSlotBorder(g, slot, x, y, w, h);
      }

   }

   /**
    * Every call advances the pulse index by one and wraps after the last entry. The line width
    * therefore cycles 0 up to 5 and back to 1 over 10 calls, and is kept in field 15.
    */
   private static void drawSlotBorder(Graphics g, int slot, int x, int y, int w, int h) {
      // advance the pulsing line width
      if(slots[slot][14] < pulseTable.length - 1) {
         ++slots[slot][14];
      } else {
         slots[slot][14] = 0;
      }

      // Field 15 is the stroke width for every line below. Since drawSlotFrame calls this once per
      // drawn frame, an animating slot advances the pulse once per frame even with passCount 2.
      slots[slot][15] = pulseTable[slots[slot][14]];
      // Three nested outlines are drawn 0, 1 and 2 px inside the padded rectangle. The first is in
      // the highlight colour and the inner two are black.
      if(slots[slot][13] == 2) {
         g.setColor(0xAAA086);
         // Group 2's outline subtracts the camera scroll, so it moves with the scene like its fill
         // and corners.
         g.drawLine(x - padX - Camera.scrollX, y - padY - Camera.scrollY, x + w + padX - Camera.scrollX, y - padY - Camera.scrollY, slots[slot][15]);
         g.drawLine(x - padX - Camera.scrollX, y + h + padY - Camera.scrollY, x + w + padX - Camera.scrollX, y + h + padY - Camera.scrollY, slots[slot][15]);
         g.drawLine(x - padX - Camera.scrollX, y - padY - Camera.scrollY, x - padX - Camera.scrollX, y + h - Camera.scrollY + padY, slots[slot][15]);
         g.drawLine(x + w + padX - Camera.scrollX, y - Camera.scrollY - padY, x + w + padX - Camera.scrollX, y + h + padY - Camera.scrollY, slots[slot][15]);
         g.setColor(0);
         g.drawLine(x - padX - Camera.scrollX + 1, y - padY + 1 - Camera.scrollY, x + w + padX - 1 - Camera.scrollX, y - padY + 1 - Camera.scrollY, slots[slot][15]);
         g.drawLine(x - padX + 1 - Camera.scrollX, y + h + padY - 1 - Camera.scrollY, x + w + padX - Camera.scrollX - 1, y + h + padY - Camera.scrollY - 1, slots[slot][15]);
         g.drawLine(x - padX + 1 - Camera.scrollX, y - padY - Camera.scrollY + 1, x - padX + 1 - Camera.scrollX, y + h - Camera.scrollY + padY - 1, slots[slot][15]);
         g.drawLine(x + w + padX - Camera.scrollX - 1, y - Camera.scrollY - padY + 1, x + w + padX - Camera.scrollX - 1, y + h + padY - Camera.scrollY - 1, slots[slot][15]);
         g.setColor(0);
         g.drawLine(x - padX - Camera.scrollX + 2, y - padY + 2 - Camera.scrollY, x + w + padX - 2 - Camera.scrollX, y - padY + 2 - Camera.scrollY, slots[slot][15]);
         g.drawLine(x - padX + 2 - Camera.scrollX, y + h + padY - 2 - Camera.scrollY, x + w + padX - Camera.scrollX - 2, y + h + padY - Camera.scrollY - 2, slots[slot][15]);
         g.drawLine(x - padX + 2 - Camera.scrollX, y - padY - Camera.scrollY + 2, x - padX + 2 - Camera.scrollX, y + h - Camera.scrollY + padY - 2, slots[slot][15]);
         g.drawLine(x + w + padX - Camera.scrollX - 2, y - Camera.scrollY - padY + 2, x + w + padX - Camera.scrollX - 2, y + h + padY - Camera.scrollY - 2, slots[slot][15]);
      } else if(slots[slot][13] == 0) {
         g.setColor(0xAAA086);
         // Group 0 draws the same three outlines without the camera scroll.
         g.drawLine(x - padX, y - padY, x + w + padX, y - padY, slots[slot][15]);
         g.drawLine(x - padX, y + h + padY, x + w + padX, y + h + padY, slots[slot][15]);
         g.drawLine(x - padX, y - padY, x - padX, y + h + padY, slots[slot][15]);
         g.drawLine(x + w + padX, y - padY, x + w + padX, y + h + padY, slots[slot][15]);
         g.setColor(0);
         g.drawLine(x - padX + 1, y - padY + 1, x + w + padX - 1, y - padY + 1, slots[slot][15]);
         g.drawLine(x - padX + 1, y + h + padY - 1, x + w + padX - 1, y + h + padY - 1, slots[slot][15]);
         g.drawLine(x - padX + 1, y - padY + 1, x - padX + 1, y + h + padY - 1, slots[slot][15]);
         g.drawLine(x + w + padX - 1, y - padY + 1, x + w + padX - 1, y + h + padY - 1, slots[slot][15]);
         g.setColor(0);
         g.drawLine(x - padX + 2, y - padY + 2, x + w + padX - 2, y - padY + 2, slots[slot][15]);
         g.drawLine(x - padX + 2, y + h + padY - 2, x + w + padX - 2, y + h + padY - 2, slots[slot][15]);
         g.drawLine(x - padX + 2, y - padY + 2, x - padX + 2, y + h + padY - 2, slots[slot][15]);
         g.drawLine(x + w + padX - 2, y - padY + 2, x + w + padX - 2, y + h + padY - 2, slots[slot][15]);
      } else if(slots[slot][13] == 1) {
         g.setColor(colorFill);
         // The fill colour is drawn with 0xdf in the top byte, which is the alpha of an ARGB
         // value.
         Gfx.fillRect(g, x, y, w, h, 0xdf000000 | colorFill);
         g.drawLine(x, y, x + w, y, slots[slot][15]);
         g.drawLine(x, y + h, x + w, y + h, slots[slot][15]);
         g.drawLine(x, y, x, y + h, slots[slot][15]);
         g.drawLine(x + w, y, x + w, y + h, slots[slot][15]);
         g.setColor(0);
         // Black lines run one pixel outside each side of the fill.
         g.drawLine(x, y - 1, x + w, y - 1, slots[slot][15]);
         g.drawLine(x, y + h + 1, x + w, y + h + 1, slots[slot][15]);
         g.drawLine(x - 1, y, x - 1, y + h, slots[slot][15]);
         g.drawLine(x + w + 1, y, x + w + 1, y + h, slots[slot][15]);
         g.setColor(0);
         g.drawLine(x, y - 1, x + w, y - 1, slots[slot][15]);
         g.drawLine(x, y + h + 1, x + w, y + h + 1, slots[slot][15]);
         g.drawLine(x - 1, y, x - 1, y + h, slots[slot][15]);
         g.drawLine(x + w + 1, y, x + w + 1, y + h, slots[slot][15]);
         // Two outline rectangles follow in colorOutline, one at the rectangle and one a pixel
         // outside it.
         g.setColor(colorOutline);
         g.drawRect(x, y, w, h, slots[slot][15]);
         g.drawRect(x - 1, y - 1, w + 2, h + 2, slots[slot][15]);
         // arrow from the anchor point to the nearest side of the popup
         if(slots[currentSlot][12] == 1) {
            g.setColor(colorFill);
            x = slots[currentSlot][10];
            y = slots[currentSlot][11];
            // The arrow tip is the anchor from fields 10 and 11. x and y are reused to hold it,
            // since the frame rectangle is no longer needed.
            scratchPoints[0] = x;
            scratchPoints[1] = y;
            // The tip of the arrow is the anchor. Its base is arrowSize wide, centred on the
            // nearest edge and pushed 2 px inside the popup.
            if(x > slots[currentSlot][1] && x < slots[currentSlot][1] + slots[currentSlot][3]) {
               if(y < slots[currentSlot][2]) {
                  // Subtraction binds tighter than the shift, so this is (w - arrowSize) >> 1. For
                  // example, x = 100 and w = 200 put the base at 195..205.
                  scratchPoints[2] = slots[currentSlot][1] + (slots[currentSlot][3] - arrowSize >> 1);
                  scratchPoints[4] = scratchPoints[2] + arrowSize;
                  scratchPoints[3] = slots[currentSlot][2];
                  scratchPoints[5] = scratchPoints[3];
                  g.setColor(colorFill);
                  // The base is moved 2 px into the popup, so the triangle overlaps the frame's
                  // edge line.
                  g.fillTriangle(scratchPoints[0], scratchPoints[1], scratchPoints[2], scratchPoints[3] + 2, scratchPoints[4], scratchPoints[5] + 2);
               } else {
                  scratchPoints[2] = slots[currentSlot][1] + (slots[currentSlot][3] - arrowSize >> 1);
                  scratchPoints[4] = scratchPoints[2] + arrowSize;
                  scratchPoints[3] = slots[currentSlot][2] + slots[currentSlot][4];
                  scratchPoints[5] = scratchPoints[3];
                  g.setColor(colorFill);
                  g.fillTriangle(scratchPoints[0], scratchPoints[1], scratchPoints[2], scratchPoints[3] - 2, scratchPoints[4], scratchPoints[5] - 2);
               }
            } else if(x < slots[currentSlot][1]) {
               scratchPoints[2] = slots[currentSlot][1];
               scratchPoints[4] = scratchPoints[2];
               // On side edges the base is centred vertically: y = 50 and h = 100 put it at 95 to
               // 105.
               scratchPoints[3] = slots[currentSlot][2] + (slots[currentSlot][4] - arrowSize >> 1);
               scratchPoints[5] = scratchPoints[3] + arrowSize;
               g.setColor(colorFill);
               // On the left edge the base lies at the popup's x, moved 2 px right into it. The
               // right-edge case mirrors this with 2 px to the left.
               g.fillTriangle(scratchPoints[0], scratchPoints[1], scratchPoints[2] + 2, scratchPoints[3], scratchPoints[4] + 2, scratchPoints[5]);
            } else {
               scratchPoints[2] = slots[currentSlot][1] + slots[currentSlot][3];
               scratchPoints[4] = scratchPoints[2];
               scratchPoints[3] = slots[currentSlot][2] + (slots[currentSlot][4] - arrowSize >> 1);
               scratchPoints[5] = scratchPoints[3] + arrowSize;
               g.setColor(colorFill);
               g.fillTriangle(scratchPoints[0], scratchPoints[1], scratchPoints[2] - 2, scratchPoints[3], scratchPoints[4] - 2, scratchPoints[5]);
            }

            g.setColor(colorOutline);
         }
      }

   }

   static {
      slotLevels = new int[10];
      // Group 0 and 2 frames are padded 6 px on each side.
      padX = 6;
      padY = 6;
      pulseTable = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1};
      scratchPoints = new int[6];
      // Width in pixels of the arrow base along the popup edge.
      arrowSize = 10;
   }
}
