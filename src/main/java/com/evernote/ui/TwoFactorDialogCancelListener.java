package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Handles cancellation of dialog 503.
 */
final class TwoFactorDialogCancelListener implements DialogInterface.OnCancelListener {
  final TwoFactorActivity activity;
  
  TwoFactorDialogCancelListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  /**
   * Cancel retry code dialog box and clear two fa task
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    // Matches the retry button in TwoFactorRetryDialogListener, so backing out also leaves the
    // activity open.
    activity.betterRemoveDialog(503);
    activity.clearLoginTask();
  }
}
