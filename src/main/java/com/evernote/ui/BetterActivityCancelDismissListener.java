package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on cancel.
 */
final class BetterActivityCancelDismissListener implements DialogInterface.OnCancelListener {
  final BetterActivity activity;
  final AlertDialog dialog;
  final boolean finishActivity;

  BetterActivityCancelDismissListener(BetterActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
    this.finishActivity = false;
  }
  
  /**
   * Dismisses the dialog and finishes the activity if finishActivity is set.
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    // Acts on the dialog stored at construction; the dialog passed to onCancel is not used.
    this.dialog.dismiss();
    if (finishActivity) {
      activity.finish();
    }
  }
}
