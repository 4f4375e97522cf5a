package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on cancel and optionally runs the runnable.
 */
final class BetterFragmentCancelRunListener implements DialogInterface.OnCancelListener {

  final BetterFragmentActivity activity;
  final AlertDialog dialog;
  final Runnable runnable;
  /**
   * When false, cancelling only dismisses, unlike the click listeners that always run a non-null
   * runnable.
   */
  final boolean runOnCancel;
  
  /**
   * Last part, boolean, determines if we want to run the runnable
   * upon cancel.
   */
  BetterFragmentCancelRunListener(BetterFragmentActivity activity, 
      AlertDialog dialog, Runnable runnable, boolean runOnCancel) {
    this.activity = activity;
    this.dialog = dialog;
    this.runnable = runnable;
    this.runOnCancel = runOnCancel;
  }

  /**
   * Run the runnable after dismissing the dialog.
   */
  @Override
  public final void onCancel(DialogInterface dialogInterface) {
    dialog.dismiss();
    // The runnable runs only if it is non-null and runOnCancel is set; the dialog is always
    // dismissed first.
    if (runnable != null && runOnCancel) {
      runnable.run();
    }
  }
}
