/*
 * Re-checks the login form after each password edit and tells LoginFragment.setInputValid whether
 * both fields are within their length limits.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

public final class LoginPasswordWatcher implements TextWatcher {
  final LoginFragment fragment;

  public LoginPasswordWatcher(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void afterTextChanged(final Editable text) {
    final int passwordLength = text.length();

    // A password must be 6 to 64 characters; a shorter or longer one clears validity without
    // looking at the username.
    if (passwordLength < 6 || passwordLength > 64) {
      LoginFragment.setInputValid(fragment, false);
    } else {
      final int usernameLength = fragment.usernameField.getText().toString().length();

      // The username must be 1 to 255 characters, so an empty username fails even with a valid
      // password; for example, password length 8 with username length 0 gives false.
      if (usernameLength <= 0 || usernameLength > 255) {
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
