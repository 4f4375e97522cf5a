package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Removes the error dialog and closes the web activity on cancel.
 */
final class WebDialogCancelRemoveListener implements DialogInterface.OnCancelListener {
  final WebActivity activity;
  
  WebDialogCancelRemoveListener(WebActivity activity) {
    this.activity = activity;
  }

  /**
   * Dismiss the error dialog and close the activity
   */
  @Override
  public final void onCancel(DialogInterface dialog) {
    // removeDialog drops the managed dialog, so the next showDialog(2) builds it afresh.
    activity.removeDialog(2);
    activity.finish();
  }  
}
