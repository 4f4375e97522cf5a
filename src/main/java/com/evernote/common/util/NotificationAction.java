/*
 * One notification action: icon resource, title and the pending intent.
 */
package com.evernote.common.util;

import android.app.PendingIntent;

public class NotificationAction {
  public int icon;
  public CharSequence title;
  public PendingIntent intent;
}
