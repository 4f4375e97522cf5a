package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes dialog 502, clears the pending login task and closes the activity.
 */
final class TwoFactorOkFinishListener implements DialogInterface.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorOkFinishListener(TwoFactorActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // finish() comes last, after dialog 502 is removed and the task cleared; cancel takes the same
    // path.
    activity.betterRemoveDialog(502);
    activity.clearLoginTask();
    activity.finish();
  }
}
