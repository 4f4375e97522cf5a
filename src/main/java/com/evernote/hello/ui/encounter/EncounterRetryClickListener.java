/*
 * Retry click on the location view: reopens the map with the encounter's id, latitude, longitude,
 * place name and address, as the refresh listener does.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EncounterRetryClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterRetryClickListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        fragment.openLocationMap(fragment.encounterId,
                fragment.latitude, fragment.longitude,
                fragment.placeName, fragment.address);
    }
}
