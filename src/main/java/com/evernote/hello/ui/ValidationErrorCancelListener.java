/*
 * Cancel handler for the validation error dialog from BaseFragment.createDialog type 6; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class ValidationErrorCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  ValidationErrorCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
