package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

/**
 * Opens the help page when the need-help view is clicked.
 */
final class TwoFactorHelpClickListener implements View.OnClickListener {
  final TwoFactorActivity activity;
  
  TwoFactorHelpClickListener(TwoFactorActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    final int id = view.getId();
    // Only the need-help view opens the page; clicks from any other view id do nothing.
    switch (id) { 
      case R.id.need_help: 
        activity.openAuthPage();
        break;
    }   
  }   
}
