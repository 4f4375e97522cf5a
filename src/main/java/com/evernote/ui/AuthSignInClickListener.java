/*
 * Calls the activity's sign-in when the clicked view has the sign-in button's id; clicks from
 * views with any other id do nothing.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class AuthSignInClickListener implements View.OnClickListener {
  final AuthenticationActivity activity;
  
  AuthSignInClickListener(AuthenticationActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    final int id = v.getId();
    switch (id) { 
      case R.id.btn_sign_in:
        activity.signIn();
        break;
    }   
  }
}
