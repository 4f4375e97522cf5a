package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes the error dialog and closes the web activity on click.
 */
final class WebDialogOkRemoveListener implements DialogInterface.OnClickListener {
  final WebActivity activity;
  
  WebDialogOkRemoveListener(WebActivity activity) {
    this.activity = activity;
  }

  /**
   * Dismiss the error dialog and close the activity
   */
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Same as cancel in WebDialogCancelRemoveListener: the error dialog is removed, then the
    // activity finishes.
    activity.removeDialog(2);
    activity.finish();
  }  
}
