/*
 * Each click opens the note editor for the fragment's encounter id, seeded with the note view's
 * text as it reads at the moment of the click.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class SaveFieldClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  SaveFieldClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    fragment.openNoteEditor(fragment.encounterId, fragment.noteView.getText().toString());
  }
}
