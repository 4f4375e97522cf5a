package com.evernote.ui;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

/**
 * Shows and removes the activity's dialogs on request.
 */
final class BetterActivityHandler extends Handler {
  final BetterActivity activity;
  
  BetterActivityHandler(BetterActivity activity) {
    this.activity = activity;
  }
  
  /**
   * Message 1 shows the dialog with id arg1, message 2 removes it.
   */
  @Override
  public final void handleMessage(Message msg) {
    // The state text is built but not handed to the logger.
    String text = "mParentHandler - msg.what::=" + msg.what + " mbIsExited=" + 
            activity.destroyed + " finishing=" + activity.isFinishing();
    BetterActivity.LOG.flush();
    // Must not show the dialog when exit application or the activity has been destroyed.
    if ((activity.destroyed) || activity.isFinishing()) {
      BetterActivity.LOG.flush();
      return;
    }
    switch (msg.what) {
      case 1:
        Dialog dialog = (Dialog) activity.dialogs.get(msg.arg1); 
        // A showing dialog with the same id is dismissed and dropped first, so at most one is
        // tracked per id.
        if (dialog != null && dialog.isShowing()) {
          text = "mParentHandler - remove dialog: " + dialog;
          BetterActivity.LOG.flush();
          dialog.dismiss();
          activity.dialogs.remove(msg.arg1);
        }
        dialog = activity.buildDialog(msg.arg1);
        // The old dialog is already gone, so a null build leaves nothing shown for this id.
        if (dialog == null) {
          // if we have nothing to show return
          BetterActivity.LOG.flush();
          return;
        }
        text = "mParentHandler - showing dialog: " + dialog;
        BetterActivity.LOG.flush();
        dialog.show();
        activity.dialogs.put(msg.arg1,dialog);
        break;
      case 2:
        dialog = (Dialog) activity.dialogs.get(msg.arg1);
        // Unknown or hidden dialogs are left as they are; a hidden one stays in dialogs.
        if (dialog == null) {
          BetterActivity.LOG.flush();
          return;
        } else if (!dialog.isShowing()) {
          BetterActivity.LOG.flush();
          return;
        }
        text = "mParentHandler - remove dialog: " + dialog;
        BetterActivity.LOG.flush();
        dialog.dismiss();
        activity.dialogs.remove(msg.arg1);
        break;
    }
  }
}
