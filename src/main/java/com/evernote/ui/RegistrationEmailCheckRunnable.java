/*
 * Delayed email check posted by RegistrationEmailWatcher. It validates the current email and marks
 * the field valid, hiding the popup, or invalid.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class RegistrationEmailCheckRunnable implements Runnable {
  final RegistrationFragment fragment;

  RegistrationEmailCheckRunnable(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void run() {
    final String emailAddress = fragment.getEmail();

    if (fragment.validateEmail(emailAddress)) {
      fragment.setFieldValid(R.id.email, true);
      fragment.emailPopup.setVisibility(View.GONE);
    } else {
      fragment.setFieldValid(R.id.email, false);
      fragment.emailPopup.setText(fragment.lastErrorMessage);
      if (fragment.emailField.hasFocus()) {
        fragment.emailPopup.setVisibility(View.VISIBLE);
      }
    }
  }
}
