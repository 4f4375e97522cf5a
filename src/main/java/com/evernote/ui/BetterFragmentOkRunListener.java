package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on click and runs the optional runnable.
 */
final class BetterFragmentOkRunListener implements DialogInterface.OnClickListener {
  final BetterFragmentActivity activity;
  final AlertDialog dialog;
  final Runnable runnable;
  
  BetterFragmentOkRunListener(BetterFragmentActivity activity, AlertDialog dialog, 
      Runnable runnable) {
    this.activity = activity;
    this.dialog = dialog;
    this.runnable = runnable;
  }

  /**
   * Remove the dialog when the user hits OK.
   */
  @Override
  public final void onClick(DialogInterface dialog, int witch) {
    // Same as BetterFragmentDismissRunListener: dismiss first, then run the runnable if it is not
    // null.
    this.dialog.dismiss();
    if (runnable != null) {
      runnable.run();
    }
  }
}
