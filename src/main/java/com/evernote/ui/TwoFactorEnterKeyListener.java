/*
 * Submits the two-factor code when the Enter key goes down.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class TwoFactorEnterKeyListener implements View.OnKeyListener {
  final TwoFactorActivity activity;

  TwoFactorEnterKeyListener(final TwoFactorActivity twoFactorActivity) {
    activity = twoFactorActivity;
  }

  @Override
  public final boolean onKey(final View view,
                             final int keyCode,
                             final KeyEvent event) {
    boolean consumed = false;

    // Only the Enter key-down event is consumed; the matching key-up and every other key return
    // false and pass on to other handlers.
    if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_ENTER == keyCode) {
      consumed = true;
      activity.submitCode();
    }
    return consumed;
  }
}
