/*
 * Key listener that submits a password reset request from the Enter key and leaves other keys
 * unconsumed.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class ResetPasswordEnterKeyListener implements View.OnKeyListener {
  final ResetPasswordFragment fragment;

  ResetPasswordEnterKeyListener(final ResetPasswordFragment resetPasswordFragment) {
    fragment = resetPasswordFragment;
  }

  @Override
  public final boolean onKey(final View view,
                             final int keyCode,
                             final KeyEvent event) {
    boolean consumed = false;

    // Consumes every Enter event and submits once, on key-up.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      consumed = true;
      // Acting on key up, where the login and registration listeners use key down, means a held
      // key that repeats down events still submits only once.
      if (event.getAction() == KeyEvent.ACTION_UP) {
        fragment.submitResetRequest();
      }
    }
    return consumed;
  }
}
