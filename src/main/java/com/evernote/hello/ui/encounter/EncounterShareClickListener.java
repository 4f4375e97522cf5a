/*
 * Click handler that shows the fragment's pending items in the related-people display, reading
 * that list at click time.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class EncounterShareClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    EncounterShareClickListener(EncounterFragment ef) {
        fragment = ef;
    }

    @Override
    public final void onClick(View view) {
        fragment.showRelatedPeople(fragment.pendingItems);
    }
}
