/*
 * Builds notifications with the plain Notification constructor and setLatestEventInfo, for devices
 * below Honeycomb as chosen by NotificationBuilder. It resolves a PendingIntent for the target,
 * falling back to a dummy-action broadcast, and sets the same light pattern and auto-cancel as the
 * builder version through fields and flags. From the first extras object it applies only the count
 * and the delete intent.
 */
package com.evernote.common.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class LegacyNotificationBuilder extends NotificationBuilder {

  @SuppressWarnings("deprecation")
  @Override
  public final Notification buildNotification(Context context, CharSequence contentTitle, CharSequence contentText,
      NotificationTarget notificationTarget, Intent notificationIntent, int notificationIconResId,
      NotificationExtras... extras) {

    NotificationExtras n = null;

    if (extras != null && extras.length > 0) {
      n = extras[0];
    }

    PendingIntent pIntent = null;
    
    if(notificationIntent != null) {
      switch (notificationTarget) {
      case BROADCAST:
        // A flags value of 0 requests no extra PendingIntent behaviour.
        pIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, 0);
        break;
      case ACTIVITY:
        pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        break;
      }
    }
    
    if (pIntent == null) {
        Intent nowhereIntent = new Intent("com.evernote.common.action.DUMMY_ACTION");
        pIntent = PendingIntent.getBroadcast(context, 0, nowhereIntent, 0);
    }
    
    // contentTitle also serves as the ticker text shown when the notification is posted.
    Notification notification = new Notification(notificationIconResId, contentTitle, System.currentTimeMillis());

    notification.ledARGB = 0xff00ff00;
    notification.ledOnMS = 300;
    notification.ledOffMS = 1000;

    // FLAG_SHOW_LIGHTS makes the led fields above take effect, and OR keeps any flags already set.
    notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
    notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

    if (n != null) {
      if (n.number > 1) {
        // make sure to set the notification number, if it's greater than 1
        notification.number = n.number;
      }

      if (n.deleteIntent != null) {
        notification.deleteIntent = n.deleteIntent;
      }
    }

    notification.setLatestEventInfo(context, contentTitle, contentText, pIntent);

    return notification;
  }
}
