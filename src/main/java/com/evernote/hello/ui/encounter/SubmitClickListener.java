package com.evernote.hello.ui.encounter;

import android.view.View;

/**
 * Saves the profile on click and ignores the result.
 */
final class SubmitClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  SubmitClickListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    fragment.saveProfile();
  }
}
