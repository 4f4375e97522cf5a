/*
 * Counts nested holds on sync hardware through static, synchronized methods, so overlapping
 * callers share one state. acquire raises the count. release lowers it, and on the call that takes
 * it from one to zero it releases and clears any wifi or wake lock. Each acquire must be matched
 * by one release; a release with nothing held logs a warning and throws.
 */
package com.evernote.client.sync.service;

import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.util.Log;

/**
 * Reference count of the hardware held for sync; the last
 * release frees any wifi and wake locks that are held.
 */
public final class HardwareForSync {
  private static final String TAG = HardwareForSync.class.getSimpleName();

  private static WifiManager.WifiLock wifiLock = null;
  private static PowerManager.WakeLock wakeLock = null;
  private static int acquireCount = 0;
  
  /**
   * Returns true on both paths; the name only labels log lines.
   */
  public static synchronized boolean acquire(String name) {
    boolean result = true;
    if (acquireCount > 0) {
      ++acquireCount;
      logDebugFormat("%s: h/w already acquired, incr ref count to %d", name, acquireCount);
    } else {
      acquireCount = 1;
      logDebugFormat("%s: succeeded acquiring hardware for sync", name);
    }
    return result;
  }
  
  public static synchronized void release(String name) {
    // A count of zero or below means an unmatched release, for example a second release after a
    // single acquire; the count is left unchanged.
    if (acquireCount <= 0) {
      String msg = String.format("%s: Release of h/w when not held! count=%d", name, acquireCount);
      Log.w(TAG, msg);
      throw new IllegalStateException(msg);
    } else if (acquireCount > 1) {
      logDebugFormat("%s: acquireCount is %d, only decr count", name, acquireCount);
      --acquireCount;
    } else {
      logDebugFormat("%s: releasing hardware for sync", name);
      // Each lock is nulled after release so a later final release cannot release it again.
      if (wifiLock != null) {
        wifiLock.release();
        wifiLock = null;
      }
      if (wakeLock != null) {
        wakeLock.release();
        wakeLock = null;
      }
      acquireCount = 0;
    }
  }
    
  private static void logDebugFormat(String format, Object... args) {
    if (Log.isLoggable(TAG, Log.DEBUG)) {
      String msg = String.format(format, args);
      Log.d(TAG, msg);
    }
  }
}
