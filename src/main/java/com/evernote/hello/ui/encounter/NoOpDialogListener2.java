package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

/**
 * This button changes no state. Closing the dialog is left to the dialog itself.
 */
final class NoOpDialogListener2
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;

  NoOpDialogListener2(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
