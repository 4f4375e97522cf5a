/*
 * Runnable that calls refreshService and then attemptLogin, so the login attempt runs after the
 * service is refreshed.
 */
package com.evernote.ui;

final class LoginSwitchAndSignInRunnable implements Runnable {
  final LoginFragment fragment;

  LoginSwitchAndSignInRunnable(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void run() {
    fragment.refreshService();
    fragment.attemptLogin();
  }
}
