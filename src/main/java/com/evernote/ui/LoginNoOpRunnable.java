/*
 * Runnable that does nothing when run; it only keeps a LoginFragment reference.
 */
package com.evernote.ui;

final class LoginNoOpRunnable implements Runnable {
  final LoginFragment fragment;

  LoginNoOpRunnable(final LoginFragment loginFragment) {
    fragment = loginFragment;
  }

  @Override
  public final void run() {
  }
}
