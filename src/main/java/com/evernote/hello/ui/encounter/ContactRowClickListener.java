package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.adapters.PeopleAdapter;

/**
 * Handles a click on a related-person row. The row's tag must hold a Long id.
 */
final class ContactRowClickListener
  implements View.OnClickListener
{
  final EncounterFragment fragment;

  ContactRowClickListener(EncounterFragment paramEncounterFragment)
  {
    fragment = paramEncounterFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // A tag that is missing or not a Long throws here instead of being ignored.
    long l = ((Long)paramView.getTag()).longValue();
    PeopleAdapter localPeopleAdapter = (PeopleAdapter)fragment.relatedPeopleViews.get(l);
    // A null result means the id has no adapter, and the click does nothing.
    if (localPeopleAdapter != null) {
      fragment.showRelatedPeople(localPeopleAdapter.getPeople());
    }
  }
}
