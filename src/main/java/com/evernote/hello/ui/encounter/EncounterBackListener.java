/*
 * Completion callback that navigates back from the encounter screen once the awaited work reports
 * done.
 */
package com.evernote.hello.ui.encounter;

final class EncounterBackListener implements DoneCallback {
    final EncounterFragment fragment;
    EncounterBackListener(EncounterFragment fragment) {
        this.fragment  = fragment;
    }

    @Override
    public final void onDone() {
        fragment.activity.onBackPressed();
    }
}
