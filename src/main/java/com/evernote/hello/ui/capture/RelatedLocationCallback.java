/*
 * Receives a place result for the related encounter and posts ShowAddressRunnable to show its
 * address; failure and cancellation are ignored.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.location.Place;
import com.evernote.sdk.executor.DataListener;

class RelatedLocationCallback implements DataListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedLocationCallback(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Place; any other type would throw ClassCastException.
        showAddress((Place) result);
    }

    @Override
    public void onFailure() {
        // ignore
    }

    @Override
    public void onCancel() {
        // ignore
    }

    private void showAddress(Place location) {
        // Nothing is posted once the fragment has lost its activity or when the result is null.
        if (fragment.activity != null && location != null) {
            fragment.activity.runOnUiThread(new ShowAddressRunnable(this, location));
        }
    }
}
