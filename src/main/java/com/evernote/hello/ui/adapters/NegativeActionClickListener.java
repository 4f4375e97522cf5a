/*
 * Click handler that reports the two captured ids to onPairToggled with positive set to false.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class NegativeActionClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final long firstId;
    final long secondId;

    NegativeActionClickListener(EncounterAdapter owner, long firstId, long secondId) {
        this.owner = owner;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    public final void onClick(View view) {
        this.owner.callbacks.onPairToggled(this.firstId, this.secondId, false);
    }
}
