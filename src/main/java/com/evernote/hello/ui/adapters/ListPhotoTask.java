/*
 * Runs on PeopleAdapter's handler after an EncounterListener load. When the list has entries, the
 * first one becomes the key of a load request sized to the ImageView's current width and height,
 * with the PeopleAdapter as callback, and is submitted to its loader; a null or empty list shows
 * the placeholder.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.R;
import com.evernote.sdk.cache.LoadRequest;

import java.util.List;

final class ListPhotoTask implements Runnable {
    ListPhotoTask(ContactImageCallback contactimagecallback, List list) {
        parent = contactimagecallback;
        names = list;
    }

    @Override
    public final void run() {
        if (names != null && names.size() > 0) {
            LoadRequest loadrequest = parent.outer.loader.createRequest((String) names.get(0),
                    parent.holder.image.getWidth(), parent.holder.image.getHeight(), parent.holder.image, parent.outer);
            parent.outer.loader.submit(loadrequest);
            return;
        } else {
            parent.holder.image.setImageResource(R.drawable.contact_placeholder);
            return;
        }
    }

    final ContactImageCallback parent;
    final List names;
}
