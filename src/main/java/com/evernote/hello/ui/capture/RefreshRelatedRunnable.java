package com.evernote.hello.ui.capture;

/**
 * Wraps updateContactViews so it can be posted to run later.
 */
class RefreshRelatedRunnable implements Runnable {

    final CaptureRelatedEncounterFragment fragment;

    RefreshRelatedRunnable(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.updateContactViews();
    }
}
