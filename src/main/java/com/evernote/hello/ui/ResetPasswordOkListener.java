/*
 * OK handler for the reset-password error dialog from BaseFragment.createDialog type 12; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class ResetPasswordOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  ResetPasswordOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
