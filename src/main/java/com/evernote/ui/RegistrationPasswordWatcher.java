/*
 * Debounces password validation. Every edit clears the password error and cancels a pending
 * passwordCheckRunnable; if the field is not empty, it posts the runnable again 700 ms later.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.evernote.hello.R;

final class RegistrationPasswordWatcher implements TextWatcher {
  final RegistrationFragment fragment;

  RegistrationPasswordWatcher(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void afterTextChanged(final Editable editable) {
    fragment.clearFieldError(R.id.password);
    // Removing before posting keeps only the latest check pending; edits at 0 ms and 500 ms lead
    // to a single check at 1200 ms.
    fragment.handler.removeCallbacks(fragment.passwordCheckRunnable);
    if (editable.length() > 0) {
      fragment.handler.postDelayed(fragment.passwordCheckRunnable, 700L);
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
