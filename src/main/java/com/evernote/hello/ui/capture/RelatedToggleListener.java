/*
 * Persists the send-by-email toggle for the related-encounter screen on every change, unlike the
 * new-capture listener, which skips state 0.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.ui.widgets.StateChangeListener;
import com.evernote.sdk.SettingsStore;

class RelatedToggleListener implements StateChangeListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedToggleListener(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(boolean newValue) {
        PeopleApp.getAppContext();
        SettingsStore.setSendByEmailCustom(newValue);
    }
}
