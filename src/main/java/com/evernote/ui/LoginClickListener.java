/*
 * Dispatches login screen clicks by view id. Forgot password navigates to the reset password
 * screen, the switch service button calls refreshService and the sign in button calls
 * attemptLogin; other ids are ignored.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class LoginClickListener implements View.OnClickListener {
  final LoginFragment fragment;

  LoginClickListener(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void onClick(final View view) {
    switch (view.getId()) {
    case R.id.forgot_password:
      fragment.loginActivity.navigateTo(LoginActivity.resetPasswordTag);
      break;

    case R.id.switch_service_button:
      fragment.refreshService();
      break;

    case R.id.btn_sign_in:
      fragment.attemptLogin();
      break;
    }
  }
}
