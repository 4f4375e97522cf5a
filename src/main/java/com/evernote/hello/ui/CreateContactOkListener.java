/*
 * OK handler for the create-contact error dialog from BaseFragment.createDialog type 9; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateContactOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  CreateContactOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
