/*
 * OK handler for the registration error dialog from BaseFragment.createDialog type 4; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class RegisterErrorOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  RegisterErrorOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
