/*
 * After each username edit, resets usernameTaken, clears the field error and restarts a 700 ms
 * delayed switchServiceRunnable. Local checks run at once: text that fails validateUsername marks
 * the field invalid and fills the popup with lastErrorMessage.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evernote.hello.R;

final class RegistrationUsernameWatcher implements TextWatcher {
  final RegistrationFragment fragment;

  RegistrationUsernameWatcher(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void afterTextChanged(final Editable editable) {
    fragment.usernameTaken = false;
    fragment.clearFieldError(R.id.username);
    fragment.handler.removeCallbacks(fragment.switchServiceRunnable);
    if (editable.length() > 0) {
      if (!fragment.validateUsername(editable.toString(), false)) {
        fragment.setFieldValid(R.id.username, false);
        fragment.usernamePopup.setText(fragment.lastErrorMessage);
        // The popup appears only if the field still has focus, matching how
        // RegistrationFocusListener shows it when focus is gained.
        if (fragment.usernameField.hasFocus()) {
          fragment.usernamePopup.setVisibility(View.VISIBLE);
        }
      }
      // Posted even for an invalid username; an empty field cancels the pending run without
      // posting a new one.
      fragment.handler.postDelayed(fragment.switchServiceRunnable, 700L);
    }
  }

  @Override
  public final void beforeTextChanged(final CharSequence charSequence,
                                      final int start,
                                      final int count,
                                      final int after) {
  }

  @Override
  public final void onTextChanged(final CharSequence charSequence,
                                  final int start,
                                  final int before,
                                  final int count) {
  }
}
