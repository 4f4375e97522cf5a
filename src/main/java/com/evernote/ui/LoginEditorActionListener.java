/*
 * Starts a login attempt when the keyboard's Done action fires in a login field. It returns false
 * so the editor still performs its default handling of the action.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class LoginEditorActionListener implements TextView.OnEditorActionListener {
  final LoginFragment fragment;

  private LoginEditorActionListener(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  /**
   * The byte argument is unused; this constructor only forwards to the private one.
   */
  LoginEditorActionListener(final LoginFragment loginFragment, final byte ignored) {
    this(loginFragment);
  }

  @Override
  public final boolean onEditorAction(final TextView textView,
                                      final int actionId,
                                      final KeyEvent keyEvent) {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      fragment.attemptLogin();
    }
    return false;
  }
}
