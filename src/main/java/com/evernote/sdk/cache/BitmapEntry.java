/*
 * Pairs a key with a bitmap in BitmapLruCache's list of removed bitmaps.
 */
package com.evernote.sdk.cache;

import android.graphics.Bitmap;

final class BitmapEntry
{
  String key;
  Bitmap bitmap;
  
  public BitmapEntry(String key, Bitmap image)
  {
    this.key = key;
    this.bitmap = image;
  }
}
