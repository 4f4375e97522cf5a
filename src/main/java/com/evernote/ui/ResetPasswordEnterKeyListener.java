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

    // Submits on every Enter event, whatever its action, and consumes it.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      consumed = true;
      fragment.submitResetRequest();
    }
    return consumed;
  }
}
