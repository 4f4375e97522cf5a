/*
 * Toggles the add-contact chooser between GONE (8) and VISIBLE (0) each time the attached view is
 * clicked.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class ToggleVisibilityClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  ToggleVisibilityClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    boolean hidden = fragment.addContactChooser.getVisibility() == 8;
    fragment.addContactChooser.setVisibility(hidden ? 0 : 8);
    // The details view scrolls down by 80 pixels only when the chooser has just been shown; hiding
    // it does not scroll back.
    if (hidden) {
      fragment.encounterDetailsView.scrollBy(0, 80);
    }
  }
}
