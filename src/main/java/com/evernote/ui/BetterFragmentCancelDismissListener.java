/*
 * On cancel, dismisses the AlertDialog given at construction and ignores the dialog passed to the
 * callback, so the stored dialog is the one closed wherever the listener is attached.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on cancel.
 */
final class BetterFragmentCancelDismissListener implements DialogInterface.OnCancelListener {
  final BetterFragmentActivity activity;
  final AlertDialog dialog;
  
  BetterFragmentCancelDismissListener(BetterFragmentActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    this.dialog.dismiss();
  }
}
