/*
 * Reads the layout table once, on first use of the class, and indexes each row by group and item
 * packed into one int. The lookups map a (group, item) pair to its row, and an unknown pair
 * throws. The static block also turns each coloured row into an idle shape and a pressed shape.
 * These become frames of one shared AnimTable, with each pair wrapped in a Theme.
 */
package com.ui.overlay;

import app.game.GameData;
import com.engine.anim.AnimTable;
import com.ui.theme.Theme;
import java.util.Hashtable;

/**
 * The screen layout table (/layout.txt): one rectangle per (group, item) on the 640x360 canvas.
 * An item given a colour is drawn as a solid shape: it gets its own animation set in animations,
 * whose single action has two steps, the idle frame and the lighter pressed frame.
 */
public final class Layout {
   public static Theme[] animations;
   public static AnimTable[] layers;
   static Hashtable index = new Hashtable();
   static short[][] rects;
   static int[] types;
   static String[] words;

   public static short[] get(int group, int item) {
      return rects[row(group, item)];
   }

   public static int typeIndexAt(int group, int item) {
      return types[row(group, item)];
   }

   public static int animIndexAt(int group, int item) {
      return types[row(group, item)] >= 0 ? 0 : -1;
   }

   public static int frameIdAt(int group, int item) {
      int t = types[row(group, item)];
      return t >= 0 ? t * 2 : -1;
   }

   /** The item's row in the table. */
   public static int tileDataAt(int group, int item) {
      return row(group, item);
   }

   /** The word shown on the item, or null. */
   public static String labelAt(int group, int item) {
      return words[row(group, item)];
   }

   static int row(int group, int item) {
      // group goes in the high 16 bits and item in the low ones, so items must stay below 65536
      // for keys to stay distinct. Group 3, item 5 is key 196613.
      Integer r = (Integer)index.get(Integer.valueOf(group << 16 | item));
      if(r == null) {
         throw new IllegalArgumentException("no layout item " + group + "," + item);
      }

      return r.intValue();
   }

   static {
      String[] lines = GameData.readLines("/layout.txt");
      int n = lines.length;
      rects = new short[n][4];
      types = new int[n];
      words = new String[n];
      java.util.Vector frames = new java.util.Vector();
      for(int r = 0; r < n; ++r) {
         // Each line holds group, item, x, y, w and h, then an optional hex ARGB colour or '-',
         // then an optional label word.
         String[] f = lines[r].split("\\s+");
         index.put(Integer.valueOf(Integer.parseInt(f[0]) << 16 | Integer.parseInt(f[1])), Integer.valueOf(r));
         for(int k = 0; k < 4; ++k) {
            rects[r][k] = Short.parseShort(f[k + 2]);
         }

         types[r] = -1;
         if(f.length > 6 && !f[6].equals("-")) {
            // Each coloured row adds two frames, so its shape index is half the frame count before
            // they are added. frameIdAt doubles it back to the idle frame.
            types[r] = frames.size() / 2;
            // The colour is parsed as a long so values with the top bit set, such as an opaque FF
            // alpha, fit before the cast to int.
            int argb = (int)Long.parseLong(f[6], 16);
            int w = rects[r][2];
            int h = rects[r][3];
            frames.addElement(shape(w, h, argb));
            // pressed: each colour channel halfway to white
            frames.addElement(shape(w, h, argb & 0xFF000000 | (argb & 0xFEFEFE) + 0xFEFEFE >> 1 & 0xFFFFFF));
         }

         if(f.length > 7) {
            words[r] = f[7];
         }
      }

      int[][] all = new int[frames.size()][];
      frames.copyInto(all);
      layers = new AnimTable[]{new AnimTable(all)};
      animations = new Theme[all.length / 2];
      for(int t = 0; t < animations.length; ++t) {
         animations[t] = new Theme(layers[0], new short[][]{{(short)(t * 2), 1, (short)(t * 2 + 1), 1}}, new byte[]{-1});
      }

   }

   /** A w x h shape centred on the sprite's point; opaque ones get a light 2-pixel rim. */
   static int[] shape(int w, int h, int argb) {
      if(argb >>> 24 != 255) {
         // A colour that is not fully opaque gets one plain rectangle with no rim.
         return new int[]{-w / 2, -h / 2, w, h, argb};
      }

      return new int[]{-w / 2, -h / 2, w, h, 0xFFCCCCCC, -w / 2 + 2, -h / 2 + 2, w - 4, h - 4, argb};
   }
}
