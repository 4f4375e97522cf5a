/*
 * Runnable holding a GetAddressTask; when run it reaches the activity through the task, rebuilds
 * the places list first and then calls centerMap with the activity's latitude, longitude and 14.
 */
package com.evernote.hello;

final class AddressTaskRunnable implements Runnable {
    final EncounterLocationActivity.GetAddressTask task;

    AddressTaskRunnable(EncounterLocationActivity.GetAddressTask getAddressTask) {
        this.task = getAddressTask;
    }

    @Override
    public final void run() {
        this.task.activity.setupPlacesList();
        this.task.activity.centerMap(this.task.activity.latitude, this.task.activity.longitude, 14);
    }
}
