/*
 * Builds notifications through Notification.Builder on the SDK levels for which
 * NotificationBuilder chooses this class. It wraps the intent in an immutable PendingIntent for
 * the chosen target and otherwise falls back to a broadcast of a dummy action. Only the first
 * extras object is read. Its common fields apply on every level, while subtext, priority, actions
 * and an expanded style apply only from Jelly Bean on, with the style chosen by the extras'
 * concrete subclass.
 */
package com.evernote.common.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public final class HoneycombNotificationBuilder extends NotificationBuilder {

  /**
   * Evaluated from the running SDK level when the instance is created.
   */
  boolean supportsExpandedStyle = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);

  @Override
  public final Notification buildNotification(Context context, CharSequence contentTitle, CharSequence contentText,
      NotificationTarget notificationTarget, Intent notificationIntent, int notificationIconResId,
      NotificationExtras... extras) {

    NotificationExtras n = null;

    // The varargs may be null or empty, and any entries after the first are ignored.
    if (extras != null && extras.length > 0) {
      n = extras[0];
    }
    
    PendingIntent pIntent = null;
    
    // Android 12 and later refuse a PendingIntent that does not say whether it is mutable.
    if(notificationIntent != null) {
      // A target other than BROADCAST or ACTIVITY leaves pIntent null and takes the fallback
      // below.
      switch (notificationTarget) {
        case BROADCAST:
          pIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
          break;
        case ACTIVITY:
          pIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
          break;
      }
    }
    
    // Gives the notification a content intent even when the caller supplied none or the target
    // matched no case.
    if (pIntent == null) {
        Intent nowhereIntent = new Intent("com.evernote.common.action.DUMMY_ACTION");
        pIntent = PendingIntent.getBroadcast(context, 0, nowhereIntent, PendingIntent.FLAG_IMMUTABLE);
    }

    // The light blinks 300 ms on and 1000 ms off, the notification is cancelled when tapped, and
    // it is stamped with the current time.
    Notification.Builder builder = new Notification.Builder(context)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setLights(0xff00ff00, 300, 1000)
        .setAutoCancel(true)
        .setContentIntent(pIntent)
        .setWhen(System.currentTimeMillis())
        .setSmallIcon(notificationIconResId);
        
    if (n != null) {
      if (n.largeIcon != null) {
        builder.setLargeIcon(n.largeIcon);
      }

      if (n.number > 1) {
        // make sure to set the notification number, if it's greater than 1
        builder.setNumber(n.number);
      }

      if (!TextUtils.isEmpty(n.contentInfo)) {
        builder.setContentInfo(n.contentInfo);
      }

      if (n.deleteIntent != null) {
        builder.setDeleteIntent(n.deleteIntent);
      }
    }

    Notification notification = null;

    // Notification expanded style builder for Jelly Bean and beyond
    if (supportsExpandedStyle && n != null) {

      // Create the notification
      if (!TextUtils.isEmpty(n.subText)) {
        builder.setSubText(n.subText);
      }

      builder.setPriority(n.priority);

      // The list is iterated without a null check, so extras that reach this point must carry a
      // non-null actions list.
      for (NotificationAction action : n.actions) {
        builder.addAction(action.icon, action.title, action.intent);
      }

      // The first matching subclass wins; the checks run in the order inbox, big picture, big
      // text, custom view, and then a plain build.
      if (n instanceof InboxNotificationExtras) {
        // Create the big inbox style with lines added, and a summary text
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(builder);
        if (!TextUtils.isEmpty(((InboxNotificationExtras) n).summaryText)) {
          inboxStyle.setSummaryText(((InboxNotificationExtras) n).summaryText);
        }
        if (((InboxNotificationExtras) n).lines.size() > 0) {
          for (CharSequence title : ((InboxNotificationExtras) n).lines) {
            inboxStyle.addLine(title);
          }
        }
        notification = inboxStyle.build();

      } else if (n instanceof BigPictureNotificationExtras) {

        // Create the notification with the expanded BigPictureStyle
        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle(builder);
        bigPictureStyle.bigPicture(((BigPictureNotificationExtras) n).bigPicture);
        notification = bigPictureStyle.build();
        // Copies n.number straight onto the built notification for this style.
        notification.number = n.number;

      } else if (n instanceof BigTextNotificationExtras) {

        // Create the notification with the expanded BigTextStyle
        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle(builder);
        bigTextStyle.bigText(((BigTextNotificationExtras) n).bigText);
        bigTextStyle.setSummaryText("");
        notification = bigTextStyle.build();

      } else if (n instanceof CustomViewNotificationExtras) {

        // Create the notification using the custom expanded view
        notification = builder.build();
        // The custom expanded view is set on the notification after build.
        notification.bigContentView = ((CustomViewNotificationExtras) n).bigContentView;
      } else {
        notification = builder.build();
      }
    } else {
      // Below Jelly Bean, or with no extras, the older getNotification call is used instead of
      // build.
      notification = builder.getNotification();
    }

    return notification;
  }
}
