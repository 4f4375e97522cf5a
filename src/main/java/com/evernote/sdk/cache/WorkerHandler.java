/*
 * Runs ImageLoader.processMessage on the given looper's thread, logging any Exception so it does
 * not leave handleMessage; Errors still propagate.
 */
package com.evernote.sdk.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class WorkerHandler extends Handler
{
  final ImageLoader loader;
  WorkerHandler(ImageLoader loader, Looper looper)
  {
    super(looper);
    this.loader = loader;
  }
  @Override
  public final void handleMessage(Message message)
  {
    try 
    {
      loader.processMessage(message);
    } 
    catch (Exception e) 
    {
      Log.e(ImageLoader.TAG, "mWorkerHandler" + e.toString(), e);
    }
  }
}
