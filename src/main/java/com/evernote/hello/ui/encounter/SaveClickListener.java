/*
 * Each click only calls restoreNames on the fragment and does nothing else.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SaveClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  SaveClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    fragment.restoreNames();
  }
}
