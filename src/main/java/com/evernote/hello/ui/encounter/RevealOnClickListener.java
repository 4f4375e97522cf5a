/*
 * On click, makes the related-notes progress indicator visible, but only when the item for the
 * encounter's contact id is expanded; otherwise the click is ignored.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class RevealOnClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  RevealOnClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (fragment.isItemExpanded(fragment.encounter.getContactId())) {
      fragment.relatedNotesProgress.setVisibility(0);
    }
  }
}
