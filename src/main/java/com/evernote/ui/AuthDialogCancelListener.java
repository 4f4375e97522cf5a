package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes dialog 2 and resets the login state on cancel.
 */
final class AuthDialogCancelListener implements DialogInterface.OnCancelListener {
  final AuthenticationActivity activity;

  AuthDialogCancelListener(AuthenticationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  final public void onCancel(DialogInterface dialog) {
    // Removing dialog 2 makes the next showDialog(2) rebuild it instead of reusing the old
    // instance.
    activity.removeDialog(2);
    activity.resetLoginState();
  }
};
