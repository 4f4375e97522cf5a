package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enable the sign on button only if both the username and the 
 * password fields have a valid length.
 */
public final class AuthTextWatcher implements TextWatcher {
  final AuthenticationActivity activity;
  
  public AuthTextWatcher(AuthenticationActivity activity) {
    this.activity = activity;
  }

  public final void afterTextChanged(Editable s) {
    boolean enableSignIn = false;
    // The edited text must be 6 to 64 characters, e.g. 5 keeps sign-in disabled and 6 enables it.
    if ((s.length() >= 6) &&
         (s.length() <= 64)) {
        final String username = activity.usernameView.getText().toString();
        // The user name must be 1 to 255 characters, read only when the watched text changes.
        if ((username.length() > 0) && (username.length() <= 255)) {
            enableSignIn = true;
        }
    }
    activity.setSignInEnabled(enableSignIn);
  }
  
  public final void beforeTextChanged(CharSequence s, 
    int start, int count, int after) { }
  
  public final void onTextChanged(CharSequence s, 
    int start, int before, int count) { }
}
