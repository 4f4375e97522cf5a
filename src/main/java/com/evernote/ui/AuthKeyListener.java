package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Respond to the center and enter keys, and log in upon a down event.
 */
final class AuthKeyListener implements View.OnKeyListener {
  final AuthenticationActivity activity;
  
  AuthKeyListener(AuthenticationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  final public boolean onKey(View v, int keyCode, KeyEvent event) {
    // If the event is a key-down event on the "enter" button
    boolean handled = false;
    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) ||
        (keyCode == KeyEvent.KEYCODE_ENTER)) {
      // Sign-in runs on key-down only; the matching key-up is still consumed so the view never
      // sees it.
      if (event.getAction() == KeyEvent.ACTION_DOWN) {        
        activity.signIn();
      }
      handled = true;
    }
    return handled;
  }
}
