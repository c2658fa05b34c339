/*
 * Holds a grid of focusable cells, one row per visible row, plus decorations drawn beneath them.
 * fill turns a table of cards into CardSlot items. refresh copies the items from row scrollPage
 * onward into the grid's CardSlot cells, and handleInput changes scrollPage through the scroll bar
 * or a drag. layout must run after the cells are placed, because it numbers them and sets bounds,
 * which handleInput tests to start a drag.
 */
package com.ui.overlay;

import app.game.Gfx;
import com.game.card.Card;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import platform.graphics.Bitmap;
import platform.graphics.Graphics;

/**
 * A focus grid of cells [row][col] with decorations drawn under it. A filled group lists cards
 * (items), of which the cells show visibleRows rows from row scrollPage on; a vertical drag or a
 * touch on the scroll bar scrolls the list.
 */
public class SlotGroup {
   /**
    * Only cells that are CardSlot instances receive cards from refresh; other cells are left as
    * they are.
    */
   public Entity[][] cells;
   public Entity[] items;
   public int columns;
   public int visibleRows;
   public int scrollPage;
   public int focusCol;
   public int focusRow;
   public Bounds bounds = new Bounds(0, 0, 0, 0);
   /**
    * layout copies this into each cell's groupIndex.
    */
   int index;
   Entity[] widgets;
   int widgetCount;
   /**
    * Cursor for insert. It is never reset, so insert resumes after the last place it filled.
    */
   int inserted;
   Bounds scrollArea;
   Bitmap scrollImage;
   /**
    * -1 means no drag is in progress.
    */
   int pressY = -1;
   /**
    * The page at press time; drag movement is counted from it, not from the current page.
    */
   int pressPage;

   public SlotGroup(int index, int columns, int rows, int capacity) {
      this.index = index;
      this.columns = columns;
      this.visibleRows = rows;
      this.cells = new Entity[rows][columns];
      this.widgets = new Entity[capacity];
   }

   /** Adds a decoration. */
   public Entity add(Entity e) {
      this.widgets[this.widgetCount++] = e;
      return e;
   }

   /** Puts a focusable cell in the next free place, row by row. */
   public Entity insert(Entity e) {
      // Skips occupied places, e.g. with 3 columns and a cell already placed at (0,1), three
      // inserts fill (0,0), (0,2) and (1,0).
      while(this.cells[this.inserted / this.columns][this.inserted % this.columns] != null) {
         ++this.inserted;
      }

      return this.place(e, this.inserted / this.columns, this.inserted % this.columns);
   }

   public Entity place(Entity e, int row, int col) {
      this.cells[row][col] = e;
      return e;
   }

   /** Numbers the cells and makes bounds the rectangle round them. */
   public void layout() {
      boolean first = true;
      for(int r = 0; r < this.cells.length; ++r) {
         for(int c = 0; c < this.columns; ++c) {
            Entity e = this.cells[r][c];
            if(e != null) {
               e.groupIndex = this.index;
               e.rowIndex = r;
               e.colIndex = c;
               Bounds b = e.bounds;
               // The first cell seeds the rectangle; each later cell only widens it.
               int l = first ? b.x : Math.min(this.bounds.x, b.x);
               int t = first ? b.y : Math.min(this.bounds.y, b.y);
               int rt = first ? b.x + b.width : Math.max(this.bounds.x + this.bounds.width, b.x + b.width);
               int bt = first ? b.y + b.height : Math.max(this.bounds.y + this.bounds.height, b.y + b.height);
               this.bounds.set(l, t, rt - l, bt - t);
               first = false;
            }
         }
      }
   }

   /** Lists the cards of table (by id when sorted), from the top unless keepScroll. */
   public void fill(Hashtable table, boolean keepScroll, boolean sorted) {
      Vector v = new Vector();
      for(Enumeration en = table.elements(); en.hasMoreElements(); ) {
         Card card = (Card)en.nextElement();
         int at = v.size();
         // Insertion sort by id: steps back over larger ids, so equal ids keep the table's
         // enumeration order. Unsorted, that enumeration order is kept as it is.
         while(sorted && at > 0 && ((CardSlot)v.elementAt(at - 1)).card.getId() > card.getId()) {
            --at;
         }

         v.insertElementAt(new CardSlot(card), at);
      }

      this.items = new Entity[v.size()];
      v.copyInto(this.items);
      // Keeping the scroll still clamps it, so a shorter list cannot leave the view past its end.
      this.scrollPage = keepScroll ? Math.min(this.scrollPage, this.lastPage()) : 0;
      this.refresh();
   }

   int lastPage() {
      // Total rows minus visible rows, e.g. 10 items in 4 columns make 3 rows, and 2 visible rows
      // give 1. A list that fits gives 0.
      return Math.max(0, (this.items.length + this.columns - 1) / this.columns - this.visibleRows);
   }

   /** Shows in the cells the listed cards from row scrollPage on. */
   public void refresh() {
      if(this.items != null) {
         for(int r = 0; r < this.cells.length; ++r) {
            for(int c = 0; c < this.columns; ++c) {
               if(this.cells[r][c] instanceof CardSlot) {
                  // The item index, e.g. page 1, row 0, column 2 with 4 columns gives 6. Cells
                  // past the end get a null card and source.
                  int k = (this.scrollPage + r) * this.columns + c;
                  CardSlot cell = (CardSlot)this.cells[r][c];
                  cell.setCard(k < this.items.length ? ((CardSlot)this.items[k]).card : null);
                  cell.source = k < this.items.length ? this.items[k].source : null;
               }
            }
         }
      }
   }

   /** A scroll bar in layout item (group, item), its thumb drawn with the named image. */
   public void addScrollbar(int group, int item, String image) {
      this.scrollArea = new Bounds(Layout.get(group, item));
      this.scrollImage = Gfx.loadImage(image);
   }

   /** True when the touch scrolled the list. */
   public boolean handleInput(int x, int y, byte action) {
      if(this.items == null) {
         return false;
      }

      int page = this.scrollPage;
      if(this.scrollArea != null && this.scrollArea.contains(x, y) && action != 1) {
         // Maps the touch height across all pages, e.g. lastPage 3 gives 4 pages, and 60 pixels
         // down a 100-high bar gives 60 * 4 / 100 = 2. This works on any action but release.
         page = (y - this.scrollArea.y) * (this.lastPage() + 1) / Math.max(1, this.scrollArea.height);
      } else if(action == 0 && this.bounds.contains(x, y)) {
         this.pressY = y;
         this.pressPage = this.scrollPage;
      } else if(action == 2 && this.pressY >= 0 && this.cells[0][0] != null) {
         // Dragging down by one cell height goes back a page, e.g. a cell height of 50 and a
         // 120-pixel drag give pressPage minus 2. Cell (0,0) sets the row height.
         page = this.pressPage - (y - this.pressY) / Math.max(1, this.cells[0][0].bounds.height);
      } else if(action == 1) {
         this.pressY = -1;
      }

      // Every path is clamped to 0 through lastPage before it is compared, so only a real change
      // triggers refresh.
      page = Math.max(0, Math.min(this.lastPage(), page));
      if(page != this.scrollPage) {
         this.scrollPage = page;
         this.refresh();
         return true;
      }

      return false;
   }

   /**
    * Returns the first visible cell containing the point, scanning row by row.
    */
   public Entity entityAt(int x, int y) {
      for(int r = 0; r < this.cells.length; ++r) {
         for(int c = 0; c < this.columns; ++c) {
            Entity e = this.cells[r][c];
            if(e != null && e.visible && e.bounds.contains(x, y)) {
               return e;
            }
         }
      }

      return null;
   }

   /** Draws the decorations, the cells and the scroll bar. */
   public void draw(Graphics g) {
      for(int i = 0; i < this.widgetCount; ++i) {
         this.widgets[i].draw(g);
      }

      for(int r = 0; r < this.cells.length; ++r) {
         for(int c = 0; c < this.columns; ++c) {
            if(this.cells[r][c] != null) {
               this.cells[r][c].draw(g);
            }
         }
      }

      if(this.scrollArea != null && this.items != null) {
         Bounds a = this.scrollArea;
         g.fillTranslucentRect(a.x, a.y, a.width, a.height, 0x80000000);
         // The thumb moves in proportion to the page, and stays at the top when lastPage is 0 so
         // there is no division by zero.
         int y = a.y + (this.lastPage() == 0 ? 0 : (a.height - this.scrollImage.getHeight()) * this.scrollPage / this.lastPage());
         g.drawImage(this.scrollImage, a.x, y, Graphics.LEFT | Graphics.TOP);
      }
   }
}
