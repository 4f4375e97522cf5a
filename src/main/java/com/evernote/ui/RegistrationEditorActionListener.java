/*
 * Calls register for any editor action, whatever the action id or key event. It returns true so
 * the editor's default handling of the action does not run.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.widget.TextView;

final class RegistrationEditorActionListener implements TextView.OnEditorActionListener {
  final RegistrationFragment fragment;

  RegistrationEditorActionListener(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final boolean onEditorAction(final TextView textView,
                                      final int actionId,
                                      final KeyEvent keyEvent) {
    fragment.register();
    return true;
  }
}
