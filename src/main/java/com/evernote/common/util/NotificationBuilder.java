/*
 * Chooses one notification builder by SDK level and caches it: LegacyNotificationBuilder below
 * Honeycomb and HoneycombNotificationBuilder otherwise, both implementing buildNotification with
 * the same arguments.
 */
package com.evernote.common.util;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class NotificationBuilder {

  private static NotificationBuilder instance = null;

  public static NotificationBuilder getInstance() {

    if (instance == null) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        // use the pre-honeycomb Notification builder
        instance = new LegacyNotificationBuilder();
      } else {
        // use the Notification builder for honeycomb and beyond
        instance = new HoneycombNotificationBuilder();
      }
    }

    return instance;
  }

  /**
   * Both subclasses read only the first extras object; passing none builds a plain notification.
   */
  public abstract Notification buildNotification(
      Context context,
      CharSequence contentTitle,
      CharSequence contentText,
      NotificationTarget notificationTarget,
      Intent notificationIntent,
      int notificationIconResId,
      NotificationExtras... extras);
}
