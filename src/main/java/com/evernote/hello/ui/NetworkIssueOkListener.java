/*
 * OK handler for the network-issue dialog from BaseFragment.createDialog type 14; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class NetworkIssueOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  NetworkIssueOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
