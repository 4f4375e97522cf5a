/*
 * OK handler for the login error dialog from BaseFragment.createDialog type 2; it only dismisses
 * the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class LoginErrorOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  LoginErrorOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
