package com.evernote.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Filter to respond to enter key presses and submit the captcha.
 */
final class CaptchaKeyListener implements View.OnKeyListener {
  final CaptchaFragment fragment;
  
  CaptchaKeyListener(CaptchaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    // Any event on the "enter" button
    boolean handled = false;
    // Only the enter key submits; other keys return false and reach the view.
    if (KeyEvent.KEYCODE_ENTER == keyCode) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        fragment.submitCaptcha();
      }
      handled = true;
    }
    return handled;
  }    
}
