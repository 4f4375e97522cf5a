/*
 * Cancel handler for the create-encounter error dialog from BaseFragment.createDialog type 8; it
 * only dismisses the dialog.
 */
package com.evernote.hello.ui;

import android.content.DialogInterface;

final class CreateEncounterCancelListener implements DialogInterface.OnCancelListener {
  final BaseFragment fragment;

  CreateEncounterCancelListener(BaseFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    dialog.dismiss();
  }
}
