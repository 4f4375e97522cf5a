/*
 * Moves focus to the password field when the keyboard's Next action fires in a login field. It
 * returns false so the default editor action handling still runs.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorFocusListener implements TextView.OnEditorActionListener {
  final LoginFragment fragment;

  private LoginEditorFocusListener(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  /**
   * The byte argument is unused; this package-visible constructor only forwards to the private
   * one.
   */
  LoginEditorFocusListener(final LoginFragment loginFragment, final byte ignored) {
    this(loginFragment);
  }

  @Override
  public final boolean onEditorAction(final TextView textView,
                                      final int actionId,
                                      final KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_NEXT) {
      fragment.passwordField.requestFocus();
    }
    return false;
  }
}
