/*
 * Runnable that calls doNothing on the registration fragment and then navigates the login activity
 * to the login screen.
 */
package com.evernote.ui;

final class RegistrationDelayedSignInRunnable implements Runnable {
  final RegistrationFragment fragment;

  RegistrationDelayedSignInRunnable(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void run() {
    fragment.doNothing();

    fragment.loginActivity.navigateTo(LoginActivity.loginTag);
  }
}
