/*
 * Cancel handler for the load-profile error dialog from BaseFragment.createDialog type 11; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class LoadProfileCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  LoadProfileCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
