/*
 * Dialog button handler that does nothing when clicked; the stored fragment is never used.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class NoOpDialogListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;

  NoOpDialogListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
