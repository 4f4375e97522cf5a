/*
 * On any button click, removes dialog 503 through the activity's own removal method, then clears
 * the pending login task, leaving the activity open.
 */
package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes dialog 503 and clears the pending login task.
 */
final class TwoFactorRetryDialogListener implements DialogInterface.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorRetryDialogListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    activity.betterRemoveDialog(503);
    activity.clearLoginTask();
  }
}
