package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes dialog 2 and resets the login state on click.
 */
final class AuthDialogOkListener implements DialogInterface.OnClickListener {
  final AuthenticationActivity activity;

  AuthDialogOkListener(AuthenticationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  final public void onClick(DialogInterface dialog, int which) {
    // OK and cancel end the same way: dialog 2 removed and the login state reset.
    activity.removeDialog(2);
    activity.resetLoginState();
  }
};
