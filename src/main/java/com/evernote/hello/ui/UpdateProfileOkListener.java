/*
 * OK handler for the update-profile error dialog from BaseFragment.createDialog type 7; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class UpdateProfileOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  UpdateProfileOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
