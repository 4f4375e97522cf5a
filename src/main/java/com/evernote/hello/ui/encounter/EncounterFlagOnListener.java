/*
 * Counterpart of EncounterFlagOffListener: it sends the encounter's id and time to onPairToggled
 * with true.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EncounterFlagOnListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterFlagOnListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        fragment.onPairToggled(fragment.encounterId, fragment.encounterTime, true);
    }
}
