/*
 * EncounterListener for one encounter row that moves the fetch result onto the owner's handler.
 * onLoaded posts a ContactLoadedRunnable and onEmpty posts a ContactPlaceholderRunnable. Each
 * carries the row's holder and item so the later UI update reaches the right views.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.sdk.encounter.EncounterListener;

import java.util.List;

final class ContactLoadCallback implements EncounterListener {
    final EncounterAdapter owner;
    final ItemViews holder;
    final ListItem item;

    ContactLoadCallback(EncounterAdapter owner, ItemViews holder, ListItem item) {
        this.owner = owner;
        this.holder = holder;
        this.item = item;
    }

    public final void onLoaded(List contacts) {
        this.owner.handler.post(new ContactLoadedRunnable(this, contacts));
    }

    public final void onEmpty() {
        this.owner.handler.post(new ContactPlaceholderRunnable(this));
    }
}
