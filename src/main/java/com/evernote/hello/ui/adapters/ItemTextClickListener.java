/*
 * Click handler that sends a reply for the row.
 */
package com.evernote.hello.ui.adapters;

import android.view.View;

final class ItemTextClickListener implements View.OnClickListener {
    final EncounterAdapter owner;
    final int position;
    final ItemViews holder;

    ItemTextClickListener(EncounterAdapter owner, int position, ItemViews holder) {
        this.owner = owner;
        this.position = position;
        this.holder = holder;
    }

    public final void onClick(View view) {
        // The contact id is read from the items list at click time using the position captured at
        // bind time, so that index must still exist in the list.
        long contactId = this.owner.items.get(this.position).note.getContactId();
        this.owner.callbacks.onReplySent(contactId, this.holder.replyInput.getText().toString());
    }
}
