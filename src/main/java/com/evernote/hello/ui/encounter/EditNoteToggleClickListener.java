package com.evernote.hello.ui.encounter;

import android.view.View;

/**
 * With no changes it calls getFragmentManager().popBackStack() at once. Otherwise it asks before discarding.
 */
final class EditNoteToggleClickListener
  implements View.OnClickListener
{
  final EditNoteFragment fragment;

  EditNoteToggleClickListener(EditNoteFragment editNoteFragment)
  {
    fragment = editNoteFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (!fragment.hasChanges())
    {
      fragment.getFragmentManager().popBackStack();
      return;
    }
    fragment.showSaveDialog();
  }
}
