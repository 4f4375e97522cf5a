/*
 * OK handler for the create-encounter error dialog from BaseFragment.createDialog type 8; it only
 * dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateEncounterOkListener implements DialogInterface.OnClickListener {
  final BaseFragment fragment;

  CreateEncounterOkListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
