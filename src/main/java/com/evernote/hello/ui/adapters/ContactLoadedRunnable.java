/*
 * Runnable run on the handler that applies a contact lookup result to a row.
 */
package com.evernote.hello.ui.adapters;

import com.evernote.hello.R;
import com.evernote.sdk.cache.LoadRequest;

import java.util.List;

final class ContactLoadedRunnable implements Runnable {
    final ContactLoadCallback callback;
    final List contacts;

    ContactLoadedRunnable(ContactLoadCallback callback, List contacts) {
        this.callback = callback;
        this.contacts = contacts;
    }

    public final void run() {
        if(contacts != null && contacts.size() > 0) {
            // The list is stored on the item so DetailAddressClickListener can forward it later.
            callback.item.contacts = contacts;
            // Only the first string in the list is requested, sized to the avatar view's current
            // width and height. The owning EncounterAdapter is the callback that receives the
            // bitmap.
            LoadRequest request = callback.owner.bitmapHelper.createRequest((String)contacts.get(0), callback.holder.avatarImage.getWidth(), callback.holder.avatarImage.getHeight(), callback.holder.avatarImage, callback.owner);
            callback.owner.bitmapHelper.submit(request);
        } else {
            // A null or empty list falls back to the placeholder, matching the onEmpty path.
            callback.holder.avatarImage.setImageResource(R.drawable.contact_placeholder);
        }

    }
}
