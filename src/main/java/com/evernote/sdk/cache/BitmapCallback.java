/*
 * Receives a finished LoadRequest; getBitmap holds the result, possibly null.
 */
package com.evernote.sdk.cache;

public interface BitmapCallback
{
  public void onBitmapLoaded(LoadRequest loadtask);
}
