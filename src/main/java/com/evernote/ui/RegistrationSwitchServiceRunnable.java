/*
 * Delayed task posted by RegistrationUsernameWatcher that calls onUsernameChanged on the
 * registration fragment.
 */
package com.evernote.ui;

final class RegistrationSwitchServiceRunnable implements Runnable {
  final RegistrationFragment fragment;

  RegistrationSwitchServiceRunnable(final RegistrationFragment registrationFragment) {
    fragment = registrationFragment;
  }

  @Override
  public final void run() {
    fragment.onUsernameChanged();
  }
}
