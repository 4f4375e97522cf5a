package com.evernote.sdk.executor;

import java.util.List;

/**
 * Receives laid-out rows one at a time, then the grid's total pixel height.
 */
public abstract interface GridListener
{
  public abstract void onRowReady(List row, int rowHeight);
  
  public abstract void onHeightChanged(int height);
}
