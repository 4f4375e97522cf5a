/*
 * Creates an EventsPicker for the owner's activity and starts loading all events; each item and
 * the completion go to an EventsPickerListener that carries the start time.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.sdk.util.EventsPicker;

import java.util.Calendar;

final class EventsLoadRunnable implements Runnable
{
    final MosaicPresenter owner;

    EventsLoadRunnable(MosaicPresenter owner2)
    {
        this.owner = owner2;
    }

    @Override
    public final void run() {
        long startTime = Calendar.getInstance().getTimeInMillis();
        EventsPicker picker = new EventsPicker(owner.activity, new EventsPickerListener(this, startTime));
        picker.loadAll();
    }

}
