/*
 * Handles a tap on an event list entry: shows the entry's time and title, builds a fresh attendee
 * adapter and starts one contact lookup per tag of the entry. Each lookup reports to its own
 * CalendarContactSearchCallback, all sharing one list, and the last to resolve shows the
 * attendees.
 */
package com.evernote.hello.ui.capture;

import android.view.View;
import android.widget.AdapterView;

import com.evernote.hello.contactsearch.ContactSearcher;
import com.evernote.hello.ui.adapters.ContactAvatar;
import com.evernote.hello.ui.adapters.ContactDetailsAdapter;
import com.evernote.sdk.util.PickerItem;

import java.util.ArrayList;
import java.util.List;

final class CalendarListItemClickListener implements AdapterView.OnItemClickListener {
    
    final CalendarMenuFragment fragment;
    
    CalendarListItemClickListener(CalendarMenuFragment fragment) {
        
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        
        // Clearing the listener blocks a second tap while lookups for this one are still running.
        this.fragment.eventList.setOnItemClickListener(null);
        // The previous visibility is saved so the empty-attendee case below can restore it.
        final int progressVisibility = this.fragment.progressBar.getVisibility();
        this.fragment.progressBar.setVisibility(View.VISIBLE);
        
        final PickerItem item = this.fragment.eventAdapter.getEvent(position);
        
        this.fragment.attendeeHeaderTime.setText(item.getDisplayTime());
        this.fragment.attendeeHeaderTitle.setText(item.getTitle());
        
        this.fragment.attendeeAdapter = new ContactDetailsAdapter(this.fragment.activity, this.fragment.handler);
        this.fragment.attendeeList.setAdapter(this.fragment.attendeeAdapter);
        
        // Each tag is treated as a string and becomes the text of one lookup.
        List<String> emails = (List<String>)item.getTags();
        
        // The attendee list is capped at listMaxHeight only above three attendees and only when
        // that height is positive; e.g. 5 attendees with listMaxHeight 0 keep the default height.
        if(emails.size() > 3 && fragment.listMaxHeight > 0) {
            
            this.fragment.attendeeList.getLayoutParams().height = fragment.listMaxHeight;
        }
        
        // Shared by every callback created below, which add to it under CalendarMenuFragment.LOCK.
        final ArrayList<ContactAvatar> contacts = new ArrayList<ContactAvatar>();
        // Each callback compares the list size against this count to detect the last lookup.
        final int size = emails.size();
        
        for(String text: emails) {
            
            ContactSearcher searcher = new ContactSearcher(this.fragment.activity, new CalendarContactSearchCallback(this, contacts, text, size));
            
            // Type 2 items (calendar events) list attendee emails; calls and messages list phones.
            if(item.getType() != 2) {
                
                searcher.startPhoneLookup(text);
                
            } else {
                
                searcher.startFacebookLookup(text);
            }
        }
        
        // With no attendees no lookup runs, so the list clicks and progress bar are restored here.
        if(size == 0) {
            
            this.fragment.progressBar.setVisibility(progressVisibility);
            this.fragment.eventList.setOnItemClickListener(this);
        }
        
        // These listeners are attached while lookups may still be pending, so attendee, select-all
        // and add taps act on the adapter as it stands at that moment.
        this.fragment.attendeeList.setOnItemClickListener(new CalendarPageItemClickListener(this));
        this.fragment.selectAllButton.setOnClickListener(new ListRefreshClickListener(this));
        this.fragment.addButton.setOnClickListener(new ListActionClickListener(this, item));
    }
}
