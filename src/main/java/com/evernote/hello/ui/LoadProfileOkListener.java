/*
 * OK handler for the load-profile error dialog from BaseFragment.createDialog type 11; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class LoadProfileOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  LoadProfileOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
