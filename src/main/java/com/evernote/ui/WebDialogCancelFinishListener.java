package com.evernote.ui;

import android.content.DialogInterface;

/**
 * Closes the web activity when the dialog is cancelled.
 */
final class WebDialogCancelFinishListener implements DialogInterface.OnCancelListener {
  final WebActivity activity;
  
  WebDialogCancelFinishListener(WebActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    // Cancelling closes the whole screen; this listener sets no result before closing.
    activity.finish();
  }  
}
