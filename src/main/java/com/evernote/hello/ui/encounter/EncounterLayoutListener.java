/*
 * When the dismiss event fires, passes the captured view and the fragment's related-people grid to
 * EncounterFragment's static related-layout update.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.ui.widgets.DismissListener;

final class EncounterLayoutListener implements DismissListener {
    final EncounterFragment fragment;
    final View view;
    EncounterLayoutListener(EncounterFragment f, View v) {
        fragment = f;
        view = v;
    }

    @Override
    public final void onDismiss() {
        EncounterFragment.updateRelatedLayout(view, fragment.relatedPeopleGrid);
    }
}
