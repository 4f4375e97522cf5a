/*
 * Click listener that opens the fragment's related encounters each time the attached view is
 * clicked.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class OpenRunnable
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  OpenRunnable(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    fragment.openRelatedEncounters();
  }
}
