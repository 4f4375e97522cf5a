package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Closes the activity when the dialog is cancelled.
 */
final class BetterActivityCancelListener implements DialogInterface.OnCancelListener {
  final BetterActivity activity;
  
  BetterActivityCancelListener(BetterActivity activity) {
    this.activity = activity;
  }

  /**
   * Close the activity upon user-initiated cancellation.
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    BetterActivity.LOG.flush();
    // Cancelling a dialog that uses this listener closes the whole activity, not just the dialog.
    activity.finish();
  }
}
