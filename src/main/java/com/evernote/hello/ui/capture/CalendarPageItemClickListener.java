/*
 * Toggles the check mark of a tapped attendee and enables the add button only while at least one
 * attendee stays checked.
 */
package com.evernote.hello.ui.capture;

import android.view.View;
import android.widget.AdapterView;

final class CalendarPageItemClickListener implements AdapterView.OnItemClickListener {
    
    final CalendarListItemClickListener parent;
    
    CalendarPageItemClickListener(CalendarListItemClickListener parent) {
        
        this.parent = parent;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        
        // The adapter is redrawn right after the toggle so the changed check mark shows at once.
        this.parent.fragment.attendeeAdapter.toggleChecked(position);
        this.parent.fragment.attendeeAdapter.notifyDataSetChanged();
        
        // Checked state is re-read from the adapter after each toggle, so unchecking the last
        // attendee disables the button.
        if(this.parent.fragment.attendeeAdapter.hasChecked()) {
            
            this.parent.fragment.updateAddButton(true);
            
        } else {
            
            this.parent.fragment.updateAddButton(false);
        }
    }
}
