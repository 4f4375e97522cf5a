/*
 * Collects each picked event item into the owner's items list. On completion it marks the events
 * search finished in SettingsStore and calls owner.startLoading(false).
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.sdk.SettingsStore;
import com.evernote.sdk.util.ItemListener;
import com.evernote.sdk.util.PickerItem;

import java.util.Calendar;

final class EventsPickerListener implements ItemListener
{
    final EventsLoadRunnable outer;
    final long startTime;

    EventsPickerListener(EventsLoadRunnable eventsLoadRunnable, long l)
    {
        this.outer = eventsLoadRunnable;
        this.startTime = l;
    }

    @Override
    public final void onItem(PickerItem item) {
        // Items are appended in the order the picker reports them, and duplicates are not
        // filtered.
        outer.owner.items.add(item);
    }

    @Override
    public final void onComplete() {
        SettingsStore.setEventsSearchFinished(true);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        outer.owner.startLoading(false);
    }

}
