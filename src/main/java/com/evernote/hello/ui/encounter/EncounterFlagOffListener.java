/*
 * Click handler that passes the shown encounter's id and time to the fragment's pair toggle with
 * the value false.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EncounterFlagOffListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterFlagOffListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        fragment.onPairToggled(fragment.encounterId, fragment.encounterTime, false);
    }
}
