/*
 * Dispatches clicks by view id: the confirm button submits the captcha and the refresh button
 * resets it, while views with other ids are ignored.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

/**
 * Respond to taps for the confirm and refresh buttons.
 */
final class CaptchaClickListener implements View.OnClickListener {
  final CaptchaFragment fragment;
  
  CaptchaClickListener(CaptchaFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View v) {
    final int id = v.getId();
    switch (id) { 
      case R.id.confirm: 
        fragment.submitCaptcha();
        break;
      case R.id.refresh_captcha:
        fragment.resetCaptcha();
        break;
    }
  }    
}
