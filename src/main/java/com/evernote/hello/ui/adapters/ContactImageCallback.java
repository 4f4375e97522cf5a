/*
 * Listener for one PeopleAdapter row photo: both callbacks post to the adapter's handler, onEmpty
 * to show the placeholder and onLoaded to pass the list to ListPhotoTask.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.sdk.encounter.EncounterListener;

import java.util.List;

final class ContactImageCallback implements EncounterListener {
    ContactImageCallback(PeopleAdapter peopleadapter, PhotoHolder photoholder) {
        outer = peopleadapter;
        holder = photoholder;
    }

    @Override
    public final void onEmpty() {
        outer.handler.post(new PlaceholderRunnable(this));
    }

    @Override
    public final void onLoaded(List list) {
        outer.handler.post(new ListPhotoTask(this, list));
    }

    final PeopleAdapter outer;
    final PhotoHolder holder;
}
