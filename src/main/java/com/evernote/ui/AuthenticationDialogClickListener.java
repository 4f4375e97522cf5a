/*
 * Handles a click on an AuthenticationActivity dialog by removing dialog 2 and then replaying a
 * click on the activity's signInDiffButton through the activity's clickListener.
 */
package com.evernote.ui;

import android.content.DialogInterface;

final class AuthenticationDialogClickListener implements DialogInterface.OnClickListener {
  final AuthenticationActivity activity;

  AuthenticationDialogClickListener(final AuthenticationActivity authenticationActivity) {
    activity = authenticationActivity;
  }

  @Override
  public final void onClick(final DialogInterface dialogInterface, final int i) {
    activity.removeDialog(2);
    activity.clickListener.onClick(activity.signInDiffButton);
  }
}
