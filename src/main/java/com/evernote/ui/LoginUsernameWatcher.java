/*
 * Counterpart of the password watcher for the username field. After each username edit it checks
 * both fields and reports the result through LoginFragment.setInputValid.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class LoginUsernameWatcher implements TextWatcher {
  final LoginFragment fragment;

  public LoginUsernameWatcher(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void afterTextChanged(final Editable text) {
    final int usernameLength = text.length();

    // The username must be 1 to 255 characters; the password is read only when this passes.
    if (usernameLength <= 0 || usernameLength > 255) {
      LoginFragment.setInputValid(fragment, false);
    } else {
      final int passwordLength = fragment.passwordField.getText().toString().length();

      // Password limits are 6 to 64 characters, the same as in LoginPasswordWatcher, so both
      // watchers agree on one result; for example, username length 5 with password length 5 gives
      // false.
      if (passwordLength < 6 || passwordLength > 64) {
        LoginFragment.setInputValid(fragment, false);
      } else {
        LoginFragment.setInputValid(fragment, true);
      }
    }
  }

  @Override
  public final void beforeTextChanged(final CharSequence s,
                                      final int start,
                                      final int count,
                                      final int after) {
  }

  @Override
  public final void onTextChanged(final CharSequence s,
                                  final int start,
                                  final int before,
                                  final int count) {
  }
}
