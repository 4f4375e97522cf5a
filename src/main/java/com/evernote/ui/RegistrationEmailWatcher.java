/*
 * Debounces email validation. Each edit clears the field error and cancels any pending
 * emailCheckRunnable, then posts it again 3000 ms later when the field is not empty.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.hello.R;

final class RegistrationEmailWatcher implements TextWatcher {
  final RegistrationFragment fragment;

  RegistrationEmailWatcher(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void afterTextChanged(final Editable editable) {
    fragment.onEmailEdited();
    fragment.clearFieldError(R.id.email);
    // Removing first means only the last edit's check runs; edits at 1 s, 2 s and 2.5 s lead to
    // one check at 5.5 s.
    fragment.handler.removeCallbacks(fragment.emailCheckRunnable);
    // An empty field schedules no check, so it is left without an error.
    if (editable.length() > 0) {
      fragment.handler.postDelayed(fragment.emailCheckRunnable, 3000L);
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
