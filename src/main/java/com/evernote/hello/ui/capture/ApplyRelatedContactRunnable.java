package com.evernote.hello.ui.capture;

import android.text.TextUtils;
import android.util.Pair;

import com.evernote.hello.ui.ContactFieldType;

class ApplyRelatedContactRunnable implements Runnable {

    final LoadRelatedContactRunnable loader;

    ApplyRelatedContactRunnable(LoadRelatedContactRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        // resolveName's flag is negated into the third addField argument; its name may be null.
        Pair<String, Boolean> name = CaptureRelatedEncounterFragment.resolveName(loader.fragment.firstName, loader.fragment.lastName);
        loader.fragment.contactFields.addField(ContactFieldType.NAME, name.first, !name.second);
        // The display name falls back to the first email, then the first phone; with none it stays
        // null as the loader reset it.
        if (name.first != null) {
            loader.fragment.displayName = name.first;
        } else if (loader.fragment.emails != null && !loader.fragment.emails.isEmpty()) {
            loader.fragment.displayName = loader.fragment.emails.get(0);
        } else if (loader.fragment.phones != null && !loader.fragment.phones.isEmpty()) {
            loader.fragment.displayName = loader.fragment.phones.get(0);
        }

        loader.fragment.nameView.setText(loader.fragment.displayName);

        // Every field type gets at least one entry, and an empty one is added when there are no
        // values.
        if (loader.fragment.emails != null && !loader.fragment.emails.isEmpty()) {
            for (String email : loader.fragment.emails) {
                loader.fragment.contactFields.addField(ContactFieldType.EMAIL, email, false);
            }
        } else {
            loader.fragment.contactFields.addField(ContactFieldType.EMAIL, null, false);
        }

        if (loader.fragment.phones != null && !loader.fragment.phones.isEmpty()) {
            for (String phone : loader.fragment.phones) {
                loader.fragment.contactFields.addField(ContactFieldType.PHONE, phone, false);
            }
        } else {
            loader.fragment.contactFields.addField(ContactFieldType.PHONE, null, false);
        }

        // Twitter is never read from the contact, so its field always starts empty.
        loader.fragment.contactFields.addField(ContactFieldType.TWITTER, null, false);
        if (!TextUtils.isEmpty(loader.fragment.title)) {
            loader.fragment.contactFields.addField(ContactFieldType.CONTACT_TITLE, loader.fragment.title, false);
        } else {
            loader.fragment.contactFields.addField(ContactFieldType.CONTACT_TITLE, null, false);
        }
        if (!TextUtils.isEmpty(loader.fragment.organization)) {
            loader.fragment.contactFields.addField(ContactFieldType.CONTACT_ORG, loader.fragment.organization, false);
        } else {
            loader.fragment.contactFields.addField(ContactFieldType.CONTACT_ORG, null, false);
        }
    }
}
