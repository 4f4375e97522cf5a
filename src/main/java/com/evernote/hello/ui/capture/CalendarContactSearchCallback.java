/*
 * Collects the contacts resolved for one event's attendees into a list shared by every lookup
 * started for that event. When the list reaches the expected total, it posts
 * CalendarSearchDoneTask to the UI thread to show them.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contactsearch.ContactRecord;
import com.evernote.hello.contactsearch.ContactResultListener;
import com.evernote.hello.ui.adapters.ContactAvatar;

import java.util.List;

final class CalendarContactSearchCallback implements ContactResultListener {
    
    final CalendarListItemClickListener parent;
    final List<ContactAvatar> items;
    final String text;
    final int total;
    
    CalendarContactSearchCallback(CalendarListItemClickListener parent, List<ContactAvatar> items, String text, int total) {
        
        this.parent = parent;
        this.items = items;
        this.text = text;
        this.total = total;
    }
    
    @Override
    public final void onContactResolved(ContactRecord record) {
        
        // done is decided inside the lock but acted on outside it, so the UI post is made without
        // holding LOCK.
        boolean done = false;
        
        synchronized(CalendarMenuFragment.LOCK) {
            
            this.items.add(new ContactAvatar(record, this.text));
            
            // Each resolved contact adds one avatar; with total 4, the fourth addition makes the
            // size 4 and triggers the done step.
            if(this.items.size() == this.total) {
                
                done = true;
            }
        }
        
        // If the fragment has no activity, the post is skipped and the collected items are never
        // shown.
        if(done && this.parent.fragment.activity != null) {
            
            this.parent.fragment.activity.runOnUiThread(new CalendarSearchDoneTask(this));
        }
    }
}
