/*
 * Opens the encounter behind a tapped row of the related-people list, taking its id from the
 * adapter by position rather than from the id argument.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;
import android.widget.AdapterView;

final class EncounterItemSelectListener implements AdapterView.OnItemClickListener {
    final EncounterFragment fragment;
    EncounterItemSelectListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.openEncounter(fragment.relatedPeopleAdapter.getItemId(position));
    }
}
