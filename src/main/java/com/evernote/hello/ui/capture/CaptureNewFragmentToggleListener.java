/*
 * Persists the send-by-email toggle as a stored setting, but only while the new-capture fragment's
 * state is not 0.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.PeopleApp;
import com.evernote.hello.ui.widgets.StateChangeListener;
import com.evernote.sdk.SettingsStore;

class CaptureNewFragmentToggleListener implements StateChangeListener {

    final CaptureNewFragment fragment;

    CaptureNewFragmentToggleListener(CaptureNewFragment fragment) {
        this.fragment  = fragment;
    }

    @Override
    public void onStateChanged(boolean newValue) {
        // In state 0 toggle changes are not stored; the same state selects the self prompt in
        // NewCaptureSaveClickListener.
        if (fragment.state != 0) {
            PeopleApp.getAppContext();
            SettingsStore.setSendByEmailCustom(newValue);
        }
    }
}
