/*
 * Resets the related-encounter contact form to one empty field of each kind; the loader posts it
 * to the UI thread when the contact's data query returns no rows.
 */
package com.evernote.hello.ui.capture;

import android.util.Pair;

import com.evernote.hello.ui.ContactFieldType;

class ClearRelatedContactRunnable implements Runnable {

    final LoadRelatedContactRunnable loader;

    ClearRelatedContactRunnable(LoadRelatedContactRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // Called with no names only to obtain the flag for the name field; the resolved text is
        // unused and null is passed as the field value.
        Pair<String, Boolean> name = CaptureRelatedEncounterFragment.resolveDisplayName(null, null);
        loader.fragment.contactContainer.addField(ContactFieldType.NAME, null, !name.second);
        loader.fragment.contactContainer.addField(ContactFieldType.EMAIL, null, false);
        loader.fragment.contactContainer.addField(ContactFieldType.PHONE, null, false);
        loader.fragment.contactContainer.addField(ContactFieldType.TWITTER, null, false);
        loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_TITLE, null, false);
        loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_ORG, null, false);
    }
}
