package com.evernote.sdk.util;

import com.evernote.hello.location.Place;
import com.evernote.sdk.executor.DataListener;

/**
 * Adapts the executor callback to the saver. Success, failure and cancel all end in
 * delegate.saveNow().
 */
final class CallbackAdapter implements DataListener {
    final LocationEncounterSaver delegate;

    CallbackAdapter(LocationEncounterSaver delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onFailure() {
        cleanup();
    }

    @Override
    public final void onSuccess(final Object result) {
        // The result is cast to Place without a check, so any other type throws before saveNow() is
        // reached.
        Place place = (Place) result;
        LocationEncounterSaver delegate = this.delegate;

        delegate.saver.updateProfile(
                place.getCity(),
                place.getState(),
                place.getCountry(),
                place.getFormattedAddress(),
                place.getPlace()
        );
        delegate.saveNow();
    }

    @Override
    public final void onCancel() {
        complete();
    }

    private void complete() {
        delegate.saveNow();
    }

    private void cleanup() {
        delegate.saveNow();
    }
}
