package com.evernote.common.util;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Optional parts of a notification; the subclasses pick an expanded style.
 */
public class NotificationExtras {
  public int number;
  public PendingIntent deleteIntent;
  public Bitmap largeIcon;
  public CharSequence contentInfo;
  public CharSequence subText;
  public int priority;
  public List<NotificationAction> actions = new ArrayList<NotificationAction>();
}
