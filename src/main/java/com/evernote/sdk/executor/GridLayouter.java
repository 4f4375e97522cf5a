/*
 * Packs tiles into a grid of square cells, cellSize pixels on a side, and passes the result to a
 * GridListener one row group at a time, followed by the total height. layout puts fixed header
 * tiles at the front, then walks the tiles in order and claims free cells from a list of Slots
 * that grows by one grid row whenever the current tile does not fit. place keeps the output list
 * grouped by top edge through a TreeMap from pixel top to list position. arrangeRows fills
 * leftover slots with placeholders, cuts the list into rows at the recorded positions, rebases
 * each row's bounds to its own top and sends it on.
 */
package com.evernote.sdk.executor;

import android.graphics.Rect;

import com.evernote.sdk.ui.helper.NoteSearchResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public final class GridLayouter
{
  /**
   * Pixel edge of one square cell; createTile and fitTile scale column and row numbers by it.
   */
  private final int cellSize;
  private final int columns;
  /**
   * When positive, a banner header tile is inserted and the cell at column 3, row 1 is kept out of
   * the slot list.
   */
  private final int bannerCount;
  /**
   * Sum of row heights handed to the listener; layout resets it, while layoutEmpty only adds to
   * it.
   */
  private int height;
  
  public GridLayouter(int cellSize, int columns, int bannerCount, GridListener listener)
  {
    this.listener = listener;
    this.cellSize = cellSize;
    this.columns = columns;
    this.bannerCount = bannerCount;
  }
  
  private GridListener listener = null;
  
  public final void layout(List tiles)
  {
    this.height = 0;
    
    List transformed = new ArrayList();
    
    List slots = new ArrayList();
    
    TreeMap map = new TreeMap();
    
    int index = 0;
    
    // The caller's list is changed in place: header tiles of type 5 at cell (3,0) and type 8 at
    // (2,0) go first, then the banner at (3,1) when bannerCount is positive. These headers already
    // have bounds and never take slots.
    tiles.add(0, createTile(5, 3, 0));
    
    tiles.add(1, createTile(8, 2, 0));
    if (this.bannerCount > 0) {
      tiles.add(2, createTile(6, 3, 1));
    }
    // Row 0 gets slots only for columns 0 and 1, leaving columns 2 and 3 to the headers.
    for (int i = 0; i < this.columns; i++) {
      if (i < 2) {
        slots.add(new Slot(i, 0));
      }
    }
    int row = 1;
    int size = tiles.size();
    while (index < size)
    {
      // the banner occupies column 3 of the first row
      for (int col = 0; col < this.columns; col++) {
        if ((this.bannerCount <= 0) || (index != 0) || (col != 3) || (row != 1)) {
          slots.add(new Slot(col, row));
        }
      }
      int rows;
      // Tiles are tried strictly in order: the first one that fits nowhere ends this pass, a new
      // slot row is added, and the same tile is tried again.
      for (boolean placed = true; (placed) && (index < size);)
      {
        NoteSearchResult tile = (NoteSearchResult)tiles.get(index);
        
        int type = tile.getType();
        // Sizes in cells, columns by rows: types 1, 3 and 4 take 1x1, type 2 takes 2x2, types 0
        // and 9 take 2x1. Types 3 and 4 may use only the current row, while the others may reach
        // back two rows.
        switch (type)
        {
        case 3: 
        case 4: 
          rows = fitTile(tile, 1, 1, slots, row);
          break;
        case 2: 
          rows = fitTile(tile, 2, 2, slots, row);
          break;
        case 0: 
        case 9: 
          rows = fitTile(tile, 2, 1, slots, row);
          break;
        case 1: 
          rows = fitTile(tile, 1, 1, slots, row);
          break;
        case 5: 
        case 6: 
        case 8: 
          // Header types keep their preset bounds; the bottom is never negative, so they always
          // count as placed.
          Rect bounds = tile.getBounds();
          rows = bounds.bottom;
          break;
        case 7: 
        default: 
          throw new UnsupportedOperationException("Unsupported type of " + NoteSearchResult.class.getSimpleName() + ". Type: " + type);
        }
        // fitTile returns -1 when no block of free slots fits.
        if (rows < 0) {
          placed = false;
        } else {
          place(tile, transformed, map);
          index++;
        }
      }
      row++;
    }
    if (!transformed.isEmpty()) {
      arrangeRows(slots, transformed, map);
    }
    if (this.listener != null) {
      this.listener.onHeightChanged(this.height);
    }
  }
  
  /**
   * Emits extraRows rows, each holding one placeholder per column and one cell high. With 4
   * columns, cellSize 100 and extraRows 2, the listener gets two onRowReady calls of 4 tiles at
   * height 100, and height grows by 200 without onHeightChanged being called.
   */
  public final void layoutEmpty(int extraRows)
  {
    for (int i = 0; i < extraRows; i++)
    {
      List slots = new ArrayList();
      
      List tiles = new ArrayList();
      
      TreeMap map = new TreeMap();
      for (int j = 0; j < this.columns; j++) {
        slots.add(new Slot(j, 0));
      }
      arrangeRows(slots, tiles, map);
    }
  }
  
  /**
   * Turns every leftover slot into a type-7 placeholder at that cell, copying the slot's occupied
   * flag, and empties the slot list.
   */
  private void placeAll(List slots, List tiles, SortedMap map)
  {
    while (!slots.isEmpty())
    {
      Slot slot = (Slot)slots.remove(0);
      NoteSearchResult placeholder = createTile(7, slot.col, slot.row);
      placeholder.setFlagged(slot.occupied);
      place(placeholder, tiles, map);
    }
  }
  
  /**
   * rowMap maps a pixel top to the list index where that top's group begins. A tile with a known
   * top is inserted at that index, ahead of earlier tiles with the same top, and every group
   * starting later shifts by one; a new top starts a group at the end. A 2x2 tile also maps the
   * next row's top to its own group, so both rows it spans stay together.
   */
  private void place(NoteSearchResult tile, List tiles, SortedMap rowMap)
  {
    Rect bounds = tile.getBounds();
    Integer num = (Integer)rowMap.get(Integer.valueOf(bounds.top));
    if (num != null)
    {
      Set keys = rowMap.keySet();
      Iterator iterator = keys.iterator();
      while (iterator.hasNext())
      {
        Integer key = (Integer)iterator.next();
        
        int pos = ((Integer)rowMap.get(key)).intValue();
        if (pos > num.intValue()) {
          rowMap.put(key, Integer.valueOf(pos + 1));
        }
      }
      if (tile.getType() == 2) {
        rowMap.put(Integer.valueOf(this.cellSize + bounds.top), num);
      }
      tiles.add(num.intValue(), tile);
    }
    else
    {
      int pos = tiles.size();
      rowMap.put(Integer.valueOf(bounds.top), Integer.valueOf(pos));
      if (tile.getType() == 2) {
        rowMap.put(Integer.valueOf(this.cellSize + bounds.top), Integer.valueOf(pos));
      }
      tiles.add(tile);
    }
  }
  
  /**
   * Builds a one-cell tile of the forced type at the given cell; with cellSize 100, createTile(8,
   * 2, 0) gets bounds (200, 0, 300, 100). Only banner type 6 receives bannerCount as its order.
   */
  private NoteSearchResult createTile(int type, int col, int row)
  {
    NoteSearchResult tile = new NoteSearchResult(null, -1);
    
    tile.setForcedType(type);
    if (type == 6) {
      tile.setOrder(this.bannerCount);
    }
    int x = this.cellSize * col;
    int y = this.cellSize * row;
    
    Rect bounds = new Rect(x, y, x + this.cellSize, y + this.cellSize);
    
    tile.setBounds(bounds);
    
    return tile;
  }
  
  /**
   * Claims a cols by rows block, sets the tile's bounds to it and returns the block's bottom edge,
   * or -1 if none fits. For example, with cellSize 100, a 2x1 block at slot (1, 2) gives bounds
   * (100, 200, 300, 300) and returns 300.
   */
  private int fitTile(NoteSearchResult placeholder, int cols, int rows, List slots, int row)
  {
    int bottom = -1;
    
    Slot empty = null;
    if ((placeholder.getType() == 4) || (placeholder.getType() == 3)) {
      empty = searchSlot(cols, rows, slots, row, 0);
    } else {
      empty = findSlot(cols, rows, slots, row);
    }
    if (empty != null)
    {
      int x = this.cellSize * empty.col;
      int y = this.cellSize * empty.row;
      int width = this.cellSize * cols;
      bottom = this.cellSize * rows + y;
      
      Rect bounds = new Rect(x, y, x + width, bottom);
      
      placeholder.setBounds(bounds);
    }
    return bottom;
  }
  
  private static Slot findSlot(int cols, int rows, List slots, int row)
  {
    return searchSlot(cols, rows, slots, row, 2);
  }
  
  /**
   * Finds the first slot in list order, at or below topRow, whose whole cols by rows block is
   * still in the list; it removes those slots and returns the block's top-left slot, or null if
   * there is none. The forward-only scan depends on slots staying in row-major order, as layout
   * appends them.
   */
  private static Slot searchSlot(int cols, int rows, List slots, int row, int backStep)
  {
    int itemCount = cols * rows;
    
    List affected = new ArrayList();
    
    // backStep limits how far above the current row a tile may fill gaps; row 1 with backStep 2
    // gives topRow 0.
    int topRow = row < backStep ? 0 : row - backStep;
    
    int size = slots.size();
    for (int i = 0; i < size; i++)
    {
      Slot start = (Slot)slots.get(i);
      int j;
      if (start.row >= topRow)
      {
        affected.clear();
        j = i;
        for (int r = start.row; r < start.row + rows; r++)
        {
          for (int c = start.col; c < start.col + cols; c++)
          {
            while (j < size)
            {
              Slot slot = (Slot)slots.get(j);
              if ((slot.col == c) && (slot.row == r))
              {
                affected.add(slot);
                j++;
                break;
              }
              j++;
            }
            if (j >= size) {
              break;
            }
          }
          if (j >= size) {
            break;
          }
        }
        // A block that runs past the last column, or into a row not yet generated, collects fewer
        // than cols*rows slots and is rejected. A 2x2 tile therefore waits until the row below its
        // start exists.
        if (affected.size() == itemCount)
        {
          slots.removeAll(affected);
          
          return start;
        }
      }
      else
      {
        // Slots above the search window are marked unoccupied, and placeAll later copies this flag
        // onto their placeholders.
        start.occupied = false;
      }
    }
    return null;
  }
  
  /**
   * Placeholders are always added to tiles, but rows are cut and reported only when a listener is
   * set.
   */
  private void arrangeRows(List slots, List tiles, SortedMap map)
  {
    placeAll(slots, tiles, map);
    if (this.listener != null)
    {
      // The group start indexes, in top-edge order, mark where each row ends. Every copy of the
      // first group's start is removed because the first row begins there.
      List code = new ArrayList(map.values());
      Integer code0 = (Integer)code.get(0);
      
      boolean removed = true;
      while (removed) {
        removed = code.remove(code0);
      }
      int index = 0;
      int topShift = 0;
      int itemCount = tiles.size();
      int rowHeight = 0;
      int prevRowIndex = -1;
      // Each new start index closes a row made of the tiles before it. topShift is the summed
      // height of the earlier rows, so subtracting it makes each row's bounds relative to that
      // row, and rowHeight is the largest shifted bottom. For example, after a first row 100 high,
      // a 2x2 tile spanning tops 100 to 300 becomes 0 to 200, giving a row height of 200.
      for (Iterator iterator = code.iterator(); iterator.hasNext();)
      {
        int rowIndex = ((Integer)iterator.next()).intValue();
        if (prevRowIndex != rowIndex)
        {
          topShift += rowHeight;
          prevRowIndex = rowIndex;
          
          List currentRow = new ArrayList();
          
          rowHeight = 0;
          for (; (index < itemCount) && (index < rowIndex); index++)
          {
            NoteSearchResult tile = (NoteSearchResult)tiles.get(index);
            
            Rect bounds = tile.getBounds();
            bounds.top -= topShift;
            bounds.bottom -= topShift;
            
            tile.setBounds(bounds);
            if (rowHeight < bounds.bottom) {
              rowHeight = bounds.bottom;
            }
            currentRow.add(tile);
          }
          addRow(currentRow, rowHeight);
        }
      }
      // Tiles after the last recorded start form the final row.
      if (index < itemCount)
      {
        topShift += rowHeight;
        
        List currentRow = new ArrayList();
        
        rowHeight = 0;
        for (; index < itemCount; index++)
        {
          NoteSearchResult tile = (NoteSearchResult)tiles.get(index);
          
          Rect bounds = tile.getBounds();
          bounds.top -= topShift;
          bounds.bottom -= topShift;
          
          tile.setBounds(bounds);
          if (rowHeight < bounds.bottom) {
            rowHeight = bounds.bottom;
          }
          currentRow.add(tile);
        }
        addRow(currentRow, rowHeight);
      }
    }
  }
  
  /**
   * Reports the row and adds its height to the running total that layout later passes to
   * onHeightChanged.
   */
  private void addRow(List currentRow, int rowHeight)
  {
    this.listener.onRowReady(currentRow, rowHeight);
    this.height += rowHeight;
  }
}
