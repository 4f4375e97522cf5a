package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on click and runs the optional runnable.
 */
final class BetterFragmentDismissRunListener implements DialogInterface.OnClickListener {
  final BetterFragmentActivity activity;
  final AlertDialog dialog;
  final Runnable runnable;
  
  BetterFragmentDismissRunListener(BetterFragmentActivity activity, AlertDialog dialog, 
      Runnable runnable) {
    this.activity = activity;
    this.dialog = dialog;
    this.runnable = runnable;
  }
  
  /**
   * Run the runnable after dismissing the dialog.
   */
  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    // Dismisses first so the runnable runs with the dialog already closed; a null runnable just
    // dismisses.
    dialog.dismiss();
    if (runnable != null) {
      runnable.run();
    }
  }
}
