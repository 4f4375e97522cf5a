/*
 * Submits the verification code when the soft keyboard reports the done action; every other action
 * id is ignored.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the verification code when the keyboard's done action is used.
 */
final class TwoFactorEditorActionListener implements TextView.OnEditorActionListener {
  final TwoFactorActivity activity;
  
  TwoFactorEditorActionListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    boolean ret = false;
    switch (actionId) {
    case EditorInfo.IME_ACTION_DONE:
      activity.submitCode();
      break;
    }
    // ret is never changed, so false is always returned and the editor's default handling still
    // runs after submitting.
    return ret;
  }
}
