/*
 * Routes the soft keyboard's done action to the activity's sign-in; the byte constructor ignores
 * its second argument and forwards to the private one-argument constructor.
 */
package com.evernote.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Signs in when the keyboard's done action is used.
 */
final class AuthEditorActionListener implements TextView.OnEditorActionListener {
  final AuthenticationActivity activity;
  
  private AuthEditorActionListener(AuthenticationActivity activity) {
    this.activity = activity;
  }

  AuthEditorActionListener(AuthenticationActivity activity, byte unused) {
    this(activity);
  }
  
  @Override
  public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    switch (actionId) {
      case EditorInfo.IME_ACTION_DONE:
        activity.signIn();
    }   
    // Returning false even after signing in lets the editor's default action handling still run.
    return false;
  }
}
