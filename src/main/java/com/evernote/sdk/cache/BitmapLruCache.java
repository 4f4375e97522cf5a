/*
 * Keeps bitmaps in an LRU cache limited to 524,288 bytes (4 × 128 KB), each weighed by sizeOf.
 * When LruCache drops an entry, entryRemoved moves the bitmap into a static list held to half that
 * budget, recycling the oldest list items to make room. getInstance supplies the single instance,
 * and clear empties both the cache and the list and recycles every bitmap they hold.
 */
package com.evernote.sdk.cache;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * LRU cache for Bitmap objects. Bitmaps removed from the cache are kept in a secondary
 * list while there is room for them, and recycled once that space runs out.
 */
public class BitmapLruCache extends android.support.v4.util.LruCache
{
  /**
   * Rechecks inside the class lock so a caller that waited for the lock reuses the instance the
   * first caller built; maxSize must be set here because entryRemoved compares against it.
   */
  public static BitmapLruCache getInstance()
  {
    if (sInstance == null) 
    {
      synchronized (BitmapLruCache.class) 
      {
        if(sInstance == null) 
        {
             maxSize = MAX_CACHE_SIZE;
             sInstance = new BitmapLruCache();
        }
      }
    }
    return sInstance;
  }
  
  private BitmapLruCache()
  {
    super(MAX_CACHE_SIZE);
    entries = new ArrayList<BitmapEntry>();
  }
  
  @Override
  protected final int sizeOf(Object key, Object value)
  {
    int newEntrySize = 0;
    // Any non-Bitmap value throws, so only bitmaps can be stored; a 100 × 100 RGB_565 bitmap has
    // 200 row bytes and weighs 20,000.
    if (value != null && value instanceof Bitmap) 
    {
      newEntrySize = bitmapSize((Bitmap) value);
    } 
    else 
    {
      throw new IllegalArgumentException("value must be a Bitmap");
    }
    return newEntrySize;
  }
  private static int bitmapSize(Bitmap bitmap)
  {
    int newSize = 0;
    if (bitmap != null) 
    {
      newSize = bitmap.getRowBytes() * bitmap.getHeight();
    }
    return newSize;
  }
  
  @Override
  protected final void entryRemoved(boolean evicted, Object key, Object value, Object newValue)
  {
    pendingRemovals--;
    Bitmap bitmap = (Bitmap) value;
    if (bitmap != null) 
    {
      // The shift binds before the comparison, so the list is trimmed from its tail, the oldest
      // end, until the list plus this bitmap fits in 262,144 bytes.
      int bitmapSize = bitmapSize(bitmap);
      
      //record the entry in case someone else hits it soon
      while ((currentSize + bitmapSize) > maxSize >> 1) 
      {
        final int remaining = entries.size();
        if (remaining <= 0)
        {
          break;
        }
        final BitmapEntry entry = entries.remove(remaining - 1);
        if (entry != null) 
        {
          int removedSize = bitmapSize(entry.bitmap);
          entry.bitmap.recycle();
          entry.bitmap = null;
          currentSize -= removedSize;
          entryCount--;
        }
      }
      // A bitmap that still leaves no room in the full budget is recycled instead of listed.
      if ((maxSize - currentSize) > bitmapSize) 
      {
        entries.add(0, new BitmapEntry((String) key, bitmap));
        entryCount++;
        currentSize += bitmapSize;
      } 
      else 
      {
        bitmap.recycle();
      }
    }
  }
  public final synchronized void clear() 
  {
    // Evicting first lets entryRemoved add the evicted bitmaps to the list, so the loop below
    // recycles them too.
    sInstance.evictAll();
    for (BitmapEntry entry : entries) 
    {
      if (entry != null) 
      {
        if (entry.bitmap != null) 
        {
          entry.bitmap.recycle();
          entry.bitmap = null;
          entryCount--;
        }
      }
    }
    entries.clear();
    currentSize = 0;
    System.gc();
  }
  @Override
  public void finalize() 
  {
    clear();
    try 
    {
      super.finalize();
    } 
    catch (Throwable e) 
    {
      
    }
  }
  
  private static BitmapLruCache sInstance;
  private static final String TAG = BitmapLruCache.class.getName();
  private static final int SIZE_PER_ENTRY = 1024 * 128;
  private static final int ENTRY_COUNT = 4;
  private static final int MAX_CACHE_SIZE = ENTRY_COUNT * SIZE_PER_ENTRY;

  private static int maxSize;
  private static int currentSize;
  private static List<BitmapEntry> entries;
  private static int pendingRemovals;
  private static int entryCount;
}
