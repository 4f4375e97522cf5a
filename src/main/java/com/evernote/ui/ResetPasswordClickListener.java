/*
 * Dispatches reset password screen clicks by view id. The switch service button calls
 * onServiceChanged and the submit button calls submitResetRequest; other views are ignored.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.hello.R;

final class ResetPasswordClickListener implements View.OnClickListener {
  final ResetPasswordFragment fragment;

  ResetPasswordClickListener(final ResetPasswordFragment resetPasswordFragment) {
    fragment = resetPasswordFragment;
  }

  @Override
  public final void onClick(final View view) {
    switch (view.getId()) {
    case R.id.switch_service_button:
      fragment.onServiceChanged();
      break;

    case R.id.submit:
      fragment.submitResetRequest();
      break;
    }
  }
}
