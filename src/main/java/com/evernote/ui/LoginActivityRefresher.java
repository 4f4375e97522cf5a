/*
 * Runnable that calls exitApp on the LoginActivity given at construction.
 */
package com.evernote.ui;

final class LoginActivityRefresher implements Runnable {
  final LoginActivity activity;

  LoginActivityRefresher(final LoginActivity loginActivity) {
    activity = loginActivity;
  }

  @Override
  public final void run() {
    activity.exitApp();
  }
}
