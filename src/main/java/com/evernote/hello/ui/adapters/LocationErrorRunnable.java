/*
 * Shows a map error code on the location widget of the row holder its listener was created for.
 */
package com.evernote.hello.ui.adapters;

final class LocationErrorRunnable implements Runnable {
    final EncounterMapListener listener;
    final int error;

    LocationErrorRunnable(EncounterMapListener l, int errorCode) {
        listener = l;
        error = errorCode;
    }

    @Override
    public final void run() {
       listener.holder.locationInfo.setError(error);
    }
}
