/*
 * Key listener that calls attemptLogin on Enter or D-pad center.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class LoginEnterKeySubmitListener implements View.OnKeyListener {
  final LoginFragment fragment;

  LoginEnterKeySubmitListener(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final boolean onKey(final View view,
                             final int keyCode,
                             final KeyEvent event) {
    boolean consumed = false;

    // Both down and up events of these keys are consumed, but only key down acts, so one press
    // starts one login attempt.
    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
      consumed = true;
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        fragment.attemptLogin();
      }
    }
    return consumed;
  }
}
