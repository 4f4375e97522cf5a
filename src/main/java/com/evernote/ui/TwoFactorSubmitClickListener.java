/*
 * Submits the verification code on any click, whatever the clicked view's id.
 */
package com.evernote.ui;

import android.view.View;

/**
 * Submits the verification code on click.
 */
final class TwoFactorSubmitClickListener implements View.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorSubmitClickListener(TwoFactorActivity activity) {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View v) {
    activity.submitCode();
  }
}
