/*
 * Cancel handler for the create-profile error dialog from BaseFragment.createDialog type 5; it
 * only dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateProfileCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  CreateProfileCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
