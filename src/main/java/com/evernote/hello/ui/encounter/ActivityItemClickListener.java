/*
 * Opens the encounter behind a tapped row of a people list.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.ui.adapters.PeopleAdapter;

final class ActivityItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{

    final PeopleAdapter adapter;
    final EncounterFragment fragment;

    ActivityItemClickListener(EncounterFragment encounterfragment, PeopleAdapter peopleadapter)
    {
        fragment = encounterfragment;
        adapter = peopleadapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // The id comes from the captured adapter at the clicked position i, not from the row id
        // argument l that the AdapterView supplies.
        fragment.openEncounter(adapter.getItemId(i));
    }
}
