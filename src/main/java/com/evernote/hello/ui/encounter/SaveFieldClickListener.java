package com.evernote.hello.ui.encounter;

import android.view.View;

/**
 * Passes the encounter id and the note's current text to openNoteEditor.
 */
final class SaveFieldClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  SaveFieldClickListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // The text is read at click time, so unsaved edits go along.
    fragment.openNoteEditor(fragment.encounterId, fragment.noteView.getText().toString());
  }
}
