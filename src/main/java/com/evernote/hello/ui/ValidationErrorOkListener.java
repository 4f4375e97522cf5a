/*
 * OK handler for the validation error dialog from BaseFragment.createDialog type 6; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class ValidationErrorOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  ValidationErrorOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
