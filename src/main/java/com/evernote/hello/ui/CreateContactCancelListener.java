/*
 * Cancel handler for the create-contact error dialog from BaseFragment.createDialog type 9; it
 * only dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateContactCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  CreateContactCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
