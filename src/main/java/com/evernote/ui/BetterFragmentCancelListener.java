package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Closes the activity when the dialog is cancelled.
 */
final class BetterFragmentCancelListener implements DialogInterface.OnCancelListener {
  final BetterFragmentActivity activity;
  
  BetterFragmentCancelListener(BetterFragmentActivity activity) {
    this.activity = activity;
  }

  /**
   * Close the activity upon user-initiated cancellation.
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    BetterFragmentActivity.LOG.flush();
    // Cancelling the dialog closes the whole activity rather than only the dialog.
    activity.finish();
  }
}
