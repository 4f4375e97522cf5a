/*
 * Runnable that copies the query and items held by a FillAddressBookTask into the fragment's
 * contact adapter, then updates the fragment's contact count from the same task.
 */
package com.evernote.hello.ui.capture;

import java.util.List;

final class AddressBookUpdateTask implements Runnable {
    
    final AddFromAddressBookFragment.FillAddressBookTask task;
    final List<SearchResultItem> items;
    
    AddressBookUpdateTask(AddFromAddressBookFragment.FillAddressBookTask task, List<SearchResultItem> items) {
        
        this.task = task;
        this.items = items;
    }
    
    public final void run() {
        
        String TAG = AddFromAddressBookFragment.TAG;
        
        // A null item list, or an adapter not yet created, skips the list update, but the contact
        // count below is still refreshed.
        if(this.items != null && this.task.fragment.contactAdapter != null) {
            
            // Query and items are both set before notifyDataSetChanged, so the redraw sees them
            // together.
            this.task.fragment.contactAdapter.setQuery(this.task.query);
            this.task.fragment.contactAdapter.setItems(this.items);
            this.task.fragment.contactAdapter.notifyDataSetChanged();
        }
        
        this.task.fragment.updateContactCount(this.task.count);
        TAG = AddFromAddressBookFragment.TAG;
    }
}
