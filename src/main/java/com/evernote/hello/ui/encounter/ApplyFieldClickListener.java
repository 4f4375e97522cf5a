package com.evernote.hello.ui.encounter;

import android.view.View;

/**
 * Opens the encounter menu, anchored on the clicked view.
 */
final class ApplyFieldClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  ApplyFieldClickListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // Uses the note text as it stands at click time.
    fragment.showEncounterMenu(paramView, fragment.encounter, fragment.noteView.getText().toString());
  }
}
