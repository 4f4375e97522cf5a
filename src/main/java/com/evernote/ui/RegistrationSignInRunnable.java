/*
 * Runnable that calls doNothing on the registration fragment and then moves the login activity to
 * the login screen.
 */
package com.evernote.ui;

final class RegistrationSignInRunnable implements Runnable {
  final RegistrationFragment fragment;

  RegistrationSignInRunnable(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void run() {
    fragment.doNothing();

    fragment.loginActivity.navigateTo(LoginActivity.loginTag);
  }
}
