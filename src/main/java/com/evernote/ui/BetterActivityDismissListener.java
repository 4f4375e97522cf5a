package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on click.
 */
final class BetterActivityDismissListener implements DialogInterface.OnClickListener {
  final BetterActivity activity;
  final AlertDialog dialog;
  final boolean finishActivity;

  BetterActivityDismissListener(BetterActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
    this.finishActivity = false;
  }
  
  /**
   * Dismisses the dialog and finishes the activity if finishActivity is set.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Dismisses the dialog given at construction, not the one passed to onClick.
    this.dialog.dismiss();
    if (finishActivity) {
      activity.finish();
    }
  }
}
