/*
 * Free grid cell given by column and row; occupied starts true.
 */
package com.evernote.sdk.executor;

final class Slot
{
  int col;
  int row;
  boolean occupied;
  
  Slot(int col, int row)
  {
    this.col = col;
    this.row = row;
    this.occupied = true;
  }
}
