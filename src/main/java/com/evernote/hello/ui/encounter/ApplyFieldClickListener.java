/*
 * On each click, opens the fragment's encounter menu anchored at the clicked view, passing the
 * current encounter and the note view's text as it reads at that moment.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class ApplyFieldClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  ApplyFieldClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    fragment.showEncounterMenu(view, fragment.encounter, fragment.noteView.getText().toString());
  }
}
