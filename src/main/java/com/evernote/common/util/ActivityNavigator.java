package com.evernote.common.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evernote.hello.PeopleActivity;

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
    // The people app's home, as the sign-in flow opens it (the console is the package's other launcher).
    Intent home = new Intent("com.evernote.hello.action.DUMMY_ACTION").setClass(activity, PeopleActivity.class);
    android.util.Log.i("ActivityNavigator", "home, reason " + reason);
    home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(home);
  }
}
