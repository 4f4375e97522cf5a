/*
 * On any button click, dismisses the AlertDialog given at construction; the clicked dialog and
 * button index passed to the callback are ignored, so every button acts alike.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Dismisses the dialog on click.
 */
final class BetterFragmentDismissListener implements DialogInterface.OnClickListener {
  final BetterFragmentActivity activity;
  final AlertDialog dialog;
  
  BetterFragmentDismissListener(BetterFragmentActivity activity, AlertDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    this.dialog.dismiss();
  }
}
