/*
 * Cancel handler for the registration error dialog from BaseFragment.createDialog type 4; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class RegisterErrorCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  RegisterErrorCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
