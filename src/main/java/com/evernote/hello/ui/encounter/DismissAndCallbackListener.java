/*
 * Dialog button handler that restores the fragment's names, dismisses the dialog and then runs the
 * optional callback. A null callback skips only that last step.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class DismissAndCallbackListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;
  final DoneCallback callback;

  DismissAndCallbackListener(EncounterFragment encounterFragment, DoneCallback doneCallback)
  {
    fragment = encounterFragment;
    callback = doneCallback;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    fragment.restoreNames();
    dialog.dismiss();
    if (callback != null) {
      callback.onDone();
    }
  }
}
