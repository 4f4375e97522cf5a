package com.evernote.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

/**
 * Shows and removes the activity's dialogs on request.
 */
final class BetterFragmentHandler extends Handler {
  final BetterFragmentActivity activity;
  
  BetterFragmentHandler(BetterFragmentActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Message 1 shows the dialog with id arg1, message 2 removes it.
   */
  @Override
  public final void handleMessage(Message msg) {
    // Must not show the dialog when exit application or the activity has been destroyed.
    if ((activity.destroyed) || activity.isFinishing()) {
      BetterFragmentActivity.LOG.flush();
      return;
    }
    // The dialog text is built but not handed to the logger.
    String text;
    switch (msg.what) {
      case 1:
        Dialog dialog = (Dialog) activity.dialogs.get(msg.arg1);
        // A showing dialog with the same id is replaced: dismissed and removed before the new one
        // is built.
        if (dialog != null && dialog.isShowing()) {
          text = "mParentHandler - remove dialog: " + dialog;
          BetterFragmentActivity.LOG.flush();
          dialog.dismiss();
          activity.dialogs.remove(msg.arg1);
        }
        dialog = activity.buildDialog(msg.arg1);
        if (dialog == null) {
          // Breaks rather than returns; nothing follows the switch, so the effect is the same as
          // in BetterActivityHandler.
          break;
        }
        text = "mParentHandler - showing dialog: " + dialog;
        BetterFragmentActivity.LOG.flush();
        dialog.show();
        activity.dialogs.put(msg.arg1,dialog);
        break;
      case 2:
        dialog = (Dialog) activity.dialogs.get(msg.arg1);
        // Removing a dialog that is missing or already hidden does nothing and leaves its entry in
        // dialogs.
        if ((dialog != null) && dialog.isShowing()) {
          text = "mParentHandler - remove dialog: " + dialog;
          BetterFragmentActivity.LOG.flush();
          dialog.dismiss();
          activity.dialogs.remove(msg.arg1);
        }
        break;
    }
  }
}
