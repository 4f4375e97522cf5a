package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

/**
 * Cancels the dialog passed in when it is cancelled. A null dialog is ignored.
 */
final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final EncounterFragment fragment;

  CancelListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (paramDialogInterface != null) {
      paramDialogInterface.cancel();
    }
  }
}
