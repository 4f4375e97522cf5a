package com.evernote.ui;

import android.view.View;

/**
 * Clears the pending login task and closes the activity.
 */
final class TwoFactorCloseClickListener implements View.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorCloseClickListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Clears the pending task first, then finishes; no dialog is removed here.
    activity.clearLoginTask();
    activity.finish();
  }
}
