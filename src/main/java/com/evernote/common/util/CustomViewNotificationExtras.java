/*
 * Extras for a custom expanded layout, given as remote views.
 */
package com.evernote.common.util;

import android.widget.RemoteViews;

public class CustomViewNotificationExtras extends NotificationExtras {
  public RemoteViews bigContentView;
}
