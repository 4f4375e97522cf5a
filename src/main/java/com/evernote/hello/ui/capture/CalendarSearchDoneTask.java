/*
 * Runs on the UI thread once all attendee lookups have resolved, replacing the progress bar and
 * event list with the attendee fields.
 */
package com.evernote.hello.ui.capture;

import android.view.View;

final class CalendarSearchDoneTask implements Runnable {
    
    final CalendarContactSearchCallback callback;
    
    CalendarSearchDoneTask(CalendarContactSearchCallback callback) {
        
        this.callback = callback;
    }
    
    public final void run() {
        
        this.callback.parent.fragment.progressBar.setVisibility(View.GONE);
        this.callback.parent.fragment.eventList.setVisibility(View.GONE);
        this.callback.parent.fragment.attendeeFields.setVisibility(View.VISIBLE);
        
        // The list handed over is the one the callbacks filled, so the adapter shows every
        // resolved contact.
        this.callback.parent.fragment.attendeeAdapter.setItems(this.callback.items);
        
        this.callback.parent.fragment.attendeeAdapter.notifyDataSetChanged();
    }
}
