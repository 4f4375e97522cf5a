/*
 * Each click tries to save the profile. Unlike ConditionalCallbackListener, it ignores the boolean
 * that saveProfile returns.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SubmitClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  SubmitClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    fragment.saveProfile();
  }
}
