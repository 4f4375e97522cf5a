package com.evernote.hello;

final class AddressTaskRunnable implements Runnable {
    final EncounterLocationActivity$GetAddressTask task;

    AddressTaskRunnable(EncounterLocationActivity$GetAddressTask getAddressTask) {
        this.task = getAddressTask;
    }

    @Override
    public final void run() {
        this.task.activity.setupPlacesList();
        EncounterLocationActivity.access$3400(this.task.activity, this.task.activity.latitude, this.task.activity.longitude, 14);
    }
}
