package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Open the help link.
 */
final class TwoFactorHelpDialogListener implements DialogInterface.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorHelpDialogListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  /**
   * Opens the help page, then removes dialog 503 and clears the pending login task.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // The help page opens first; the dialog and task are then cleared, but the activity is not
    // finished.
    activity.openAuthPage();
    activity.betterRemoveDialog(503);
    activity.clearLoginTask();
  }
}
