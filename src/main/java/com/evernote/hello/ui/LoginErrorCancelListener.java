/*
 * Cancel handler for the login error dialog from BaseFragment.createDialog type 2; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class LoginErrorCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  LoginErrorCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
