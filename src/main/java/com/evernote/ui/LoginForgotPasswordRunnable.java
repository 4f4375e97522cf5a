/*
 * Runnable that takes the login activity to the reset password screen when run.
 */
package com.evernote.ui;

final class LoginForgotPasswordRunnable implements Runnable {
  final LoginFragment fragment;

  LoginForgotPasswordRunnable(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void run() {
    fragment.loginActivity.navigateTo(LoginActivity.resetPasswordTag);
  }
}
