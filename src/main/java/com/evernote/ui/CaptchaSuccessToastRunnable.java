/*
 * Shows a long toast with the registration success text, using the fragment's login activity as
 * context; as a Runnable it can be handed off and run later.
 */
package com.evernote.ui;

import android.widget.Toast;

import com.evernote.hello.R;

/**
 * Displays the registration success toast.
 */
final class CaptchaSuccessToastRunnable implements Runnable {
  final CaptchaFragment registrationHost;

  CaptchaSuccessToastRunnable(CaptchaFragment registrationHost) {
    this.registrationHost = registrationHost;
  }
  
  @Override
  public final void run() {
    Toast.makeText(registrationHost.loginActivity, 
        R.string.registration_success, Toast.LENGTH_LONG).show();
  }
}
