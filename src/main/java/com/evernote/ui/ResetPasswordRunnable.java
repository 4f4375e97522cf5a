/*
 * Runnable that calls onServiceChanged and then submitResetRequest, so the request is sent after
 * the service change.
 */
package com.evernote.ui;

final class ResetPasswordRunnable implements Runnable {
  final ResetPasswordFragment fragment;

  ResetPasswordRunnable(final ResetPasswordFragment resetPasswordFragment) {
    fragment = resetPasswordFragment;
  }

  @Override
  public final void run() {
    fragment.onServiceChanged();
    fragment.submitResetRequest();
  }
}
