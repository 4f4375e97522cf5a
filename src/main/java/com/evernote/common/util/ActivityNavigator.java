package com.evernote.common.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

public final class ActivityNavigator {

  /**
   * Posts a notification under the given id, replacing any earlier one with that id.
   */
  public static void showNotification(Context context, int id, String title, String text,
      NotificationTarget target, Intent intent, int iconResId) {
    Notification notification = NotificationBuilder.getInstance().buildNotification(
        context, title, text, target, intent, iconResId);
    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
  }

  /**
   * Brings the app's home screen to the front, closing what was opened above it.
   * The reason code tells the callers apart in the log.
   */
  public static void openHome(Activity activity, int reason) {
    navigate(activity, reason);
  }

  public static void navigate(Activity activity, int reason) {
    Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
    if (home == null) {
      return;
    }
    android.util.Log.i("ActivityNavigator", "home, reason " + reason);
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(home);
  }
}
