/*
 * Runnable that calls the activity's updateAddressField when run, so that refresh can be posted to
 * a thread or handler.
 */
package com.evernote.hello;

final class MapRefreshRunnable implements Runnable {
    final EncounterLocationActivity activity;

    MapRefreshRunnable(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void run() {
        this.activity.updateAddressField();
    }
}
