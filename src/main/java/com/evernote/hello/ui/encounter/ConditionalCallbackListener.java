/*
 * Dialog button handler that tries to save the profile and runs the follow-up callback only when
 * saveProfile() reports success.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

final class ConditionalCallbackListener
  implements DialogInterface.OnClickListener
{
  final EncounterFragment fragment;
  final DoneCallback callback;

  ConditionalCallbackListener(EncounterFragment encounterFragment, DoneCallback doneCallback)
  {
    fragment = encounterFragment;
    callback = doneCallback;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // saveProfile() runs on every click, and a null callback only means nothing follows a
    // successful save.
    if ((fragment.saveProfile()) && (callback != null)) {
      callback.onDone();
    }
  }
}
