/*
 * Runnable that calls EncounterService.getProfilePictures for one encounter and hands the result
 * to the listener on whatever thread runs it. Exactly one of the two listener callbacks fires per
 * run.
 */
package com.evernote.sdk.encounter;

import com.evernote.sdk.EncounterService;

import java.util.List;

final class FetchEncountersTask implements Runnable {

    final long encounterId;
    final boolean forceRefresh;
    final EncounterListener listener;

    FetchEncountersTask(long encounterId, boolean forceRefresh, EncounterListener listener) {
        this.encounterId = encounterId;
        this.forceRefresh = forceRefresh;
        this.listener = listener;
    }

    @Override
    public final void run() {
        List encounters = null;

        try {
            encounters = EncounterService.getProfilePictures(this.encounterId, this.forceRefresh);
        } catch (Exception e) {
        }

        // A null result, whether returned by the service or left by a swallowed exception, goes to
        // onEmpty.
        if (encounters != null) {
            this.listener.onLoaded(encounters);
        } else {
            this.listener.onEmpty();
        }
    }
}
