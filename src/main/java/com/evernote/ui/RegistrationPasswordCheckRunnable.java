/*
 * Delayed password check posted by RegistrationPasswordWatcher. It validates the current password
 * and marks the field valid, hiding the popup, or invalid.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class RegistrationPasswordCheckRunnable implements Runnable {
  final RegistrationFragment fragment;

  RegistrationPasswordCheckRunnable(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void run() {
    final String password = fragment.getPassword();

    if (fragment.validatePassword(password.toString())) {
      fragment.setFieldValid(R.id.password, true);
      fragment.passwordPopup.setVisibility(View.GONE);
    } else {
      fragment.setFieldValid(R.id.password, false);
      fragment.passwordPopup.setText(fragment.lastErrorMessage);
      if (fragment.passwordField.hasFocus()) {
        fragment.passwordPopup.setVisibility(View.VISIBLE);
      }
    }
  }
}
