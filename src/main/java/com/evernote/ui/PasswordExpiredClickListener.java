/*
 * On a click of the ok view, launches authentication with the activity's accountInfo and then
 * finishes the password expired activity; clicks on other views do nothing.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class PasswordExpiredClickListener implements View.OnClickListener {
  final PasswordExpiredActivity activity;

  PasswordExpiredClickListener(final PasswordExpiredActivity passwordExpiredActivity) {
    activity = passwordExpiredActivity;
  }

  @Override
  public final void onClick(final View view) {
    switch (view.getId()) {
    case R.id.ok:
      PasswordExpiredActivity.launchAuthentication(activity, activity.accountInfo);
      activity.finish();
      break;
    }
  }
}
