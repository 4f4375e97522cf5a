/*
 * Cancel handler for the update-profile error dialog from BaseFragment.createDialog type 7; it
 * only dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class UpdateProfileCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  UpdateProfileCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
