package com.evernote.market;

import android.content.Context;
import android.content.Intent;

import com.evernote.client.session.LoginInfo;
import com.evernote.common.util.ActivityNavigator;
import com.evernote.common.util.NotificationTarget;
import com.evernote.hello.R;
import com.evernote.ui.AuthenticationActivity;
import com.evernote.ui.PasswordExpiredActivity;

public final class AuthNotifications
{
  public static void showAuthErrorNotification(Context context, LoginInfo loginInfo)
  {
    String title = context.getString(R.string.notification_auth_error_title);
    String message = context.getString(R.string.notification_auth_error_msg);
    Intent intent = new Intent(context, AuthenticationActivity.class);
    intent.setAction("com.evernote.common.action.DUMMY_ACTION");
    if (loginInfo != null)
    {
      intent.putExtra("EXTRA_LOGIN_HOST", loginInfo.getServiceHost());
      intent.putExtra("EXTRA_LOGIN_USERNAME", loginInfo.getUsername());
    }
    ActivityNavigator.showNotification(context, 2, title, message, NotificationTarget.ACTIVITY, intent, R.drawable.ic_statusbar_error);
  }

  public static void showPasswordExpiredNotification(Context context, LoginInfo loginInfo)
  {
    String title = context.getString(R.string.notification_auth_error_title);
    String message = context.getString(R.string.notification_auth_expired_msg);
    Intent intent = new Intent(context, PasswordExpiredActivity.class);
    intent.setAction("com.evernote.common.action.DUMMY_ACTION");
    if (loginInfo != null)
    {
      intent.putExtra("EXTRA_LOGIN_HOST", loginInfo.getServiceHost());
      intent.putExtra("EXTRA_LOGIN_USERNAME", loginInfo.getUsername());
    }
    ActivityNavigator.showNotification(context, 4, title, message, NotificationTarget.ACTIVITY, intent, R.drawable.ic_statusbar_error);
  }
}
