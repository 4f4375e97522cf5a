/*
 * Key listener that submits the registration form with the Enter key; other keys are passed on
 * unconsumed by returning false.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

final class RegistrationEnterKeyListener implements View.OnKeyListener {
  final RegistrationFragment fragment;

  RegistrationEnterKeyListener(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final boolean onKey(final View view,
                             final int keyCode,
                             final KeyEvent event) {
    boolean consumed = false;
    // Registers on the Enter key-down event and consumes every Enter event.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      consumed = true;
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        // Acting only on key down keeps one press from calling register twice, once for each
        // event.
        fragment.register();
      }
    }
    return consumed;
  }
}
