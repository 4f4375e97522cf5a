/*
 * Runnable that copies the activity's address string into addressSearch when run, reading address
 * at run time rather than at construction.
 */
package com.evernote.hello;

final class SetAddressTextRunnable implements Runnable {
    final EncounterLocationActivity activity;

    SetAddressTextRunnable(EncounterLocationActivity encounterLocationActivity) {
        this.activity = encounterLocationActivity;
    }

    @Override
    public final void run() {
        this.activity.addressSearch.setText(this.activity.address);
    }
}
