package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes dialog 502, clears the pending login task and closes the activity.
 */
final class TwoFactorCancelFinishListener implements DialogInterface.OnCancelListener {
  final TwoFactorActivity activity;
  
  TwoFactorCancelFinishListener(TwoFactorActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling ends the same way as OK in TwoFactorOkFinishListener: dialog removed, task
    // cleared, activity closed.
    activity.betterRemoveDialog(502);
    activity.clearLoginTask();
    activity.finish();
  }
}
