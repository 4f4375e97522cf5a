/*
 * Opens the related-people view for a clicked contact row, using the encounter id stored in the
 * row's tag as the lookup key.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.adapters.PeopleAdapter;

final class ContactRowClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  ContactRowClickListener(EncounterFragment encounterFragment)
  {
    fragment = encounterFragment;
  }
  
  @Override
  public final void onClick(View view)
  {
    // The row's tag must be a Long; a null tag fails on unboxing.
    long encounterId = ((Long)view.getTag()).longValue();
    PeopleAdapter peopleAdapter = (PeopleAdapter)fragment.relatedPeopleViews.get(encounterId);
    // A click on a row with no adapter registered under that id does nothing.
    if (peopleAdapter != null) {
      fragment.showRelatedPeople(peopleAdapter.getPeople());
    }
  }
}
