/*
 * Opens the location map for the shown encounter with its stored id, coordinates, place name and
 * address; the retry listener makes the same call.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EncounterRefreshClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterRefreshClickListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        fragment.openLocationMap(fragment.encounterId
                , fragment.latitude, fragment.longitude, fragment.placeName, fragment.address);
    }
}
