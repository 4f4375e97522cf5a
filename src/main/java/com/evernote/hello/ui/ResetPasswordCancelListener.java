/*
 * Cancel handler for the reset-password error dialog from BaseFragment.createDialog type 12; it
 * only dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class ResetPasswordCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  ResetPasswordCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
