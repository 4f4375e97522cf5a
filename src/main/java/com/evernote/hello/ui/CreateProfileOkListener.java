/*
 * OK handler for the create-profile error dialog from BaseFragment.createDialog type 5; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateProfileOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  CreateProfileOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
