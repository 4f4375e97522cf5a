/*
 * Click handler that forwards the row item's loaded contact list to onItemsSelected.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class DetailAddressClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final ListItem item;

    DetailAddressClickListener(EncounterAdapter owner, ListItem item) {
        this.owner = owner;
        this.item = item;
    }

    public final void onClick(View view) {
        // Does nothing until ContactLoadedRunnable has stored a non-empty list on the item.
        if(this.item.contacts != null && !this.item.contacts.isEmpty()) {
            this.owner.callbacks.onItemsSelected(this.item.contacts);
        }

    }
}
