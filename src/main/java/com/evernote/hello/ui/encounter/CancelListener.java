/*
 * When a dialog is cancelled, this listener calls cancel() on that dialog again.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class CancelListener
  implements DialogInterface.OnCancelListener
{
  final EncounterFragment fragment;

  CancelListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onCancel(DialogInterface dialog)
  {
    // A null dialog is skipped rather than dereferenced.
    if (dialog != null) {
      dialog.cancel();
    }
  }
}
