/*
 * Key listener that moves focus to the password field on Enter or D-pad center.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class LoginEnterKeyFocusListener implements View.OnKeyListener {
  final LoginFragment fragment;

  LoginEnterKeyFocusListener(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final boolean onKey(final View view,
                             final int keyCode,
                             final KeyEvent event) {
    boolean consumed = false;

    // Both the down and up events of these keys are consumed so no other handler sees them, but
    // focus moves only on key down, once per press.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
      consumed = true;
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        fragment.passwordField.requestFocus();
      }
    }
    return consumed;
  }
}
