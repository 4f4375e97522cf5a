/*
 * Fills the related-encounter contact form from the values a LoadRelatedContactRunnable left on
 * the fragment, and is posted to the UI thread by that loader once its data query finds rows. It
 * adds a name field and one email and one phone field per collected value, plus one field each for
 * Twitter, title and organization. Any kind with no value still gets one empty field. It also
 * picks the text for the header display name.
 */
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
        // resolveDisplayName combines first and last names; the pair's first element is the text
        // and its second a flag, which is passed negated to addField.
        Pair<String, Boolean> name = CaptureRelatedEncounterFragment.resolveDisplayName(loader.fragment.firstName, loader.fragment.lastName);
        loader.fragment.contactContainer.addField(ContactFieldType.NAME, name.first, !name.second);
        // The display name falls back in order: resolved name, then first email, then first phone;
        // if all are missing, name stays null as the loader reset it.
        if (name.first != null) {
            loader.fragment.name = name.first;
        } else if (loader.fragment.emailList != null && !loader.fragment.emailList.isEmpty()) {
            loader.fragment.name = loader.fragment.emailList.get(0);
        } else if (loader.fragment.phoneList != null && !loader.fragment.phoneList.isEmpty()) {
            loader.fragment.name = loader.fragment.phoneList.get(0);
        }

        loader.fragment.displayNameView.setText(loader.fragment.name);

        // A null or empty list still yields one empty email field so the form offers an input; the
        // phone block below follows the same rule.
        if (loader.fragment.emailList != null && !loader.fragment.emailList.isEmpty()) {
            for (String email : loader.fragment.emailList) {
                loader.fragment.contactContainer.addField(ContactFieldType.EMAIL, email, false);
            }
        } else {
            loader.fragment.contactContainer.addField(ContactFieldType.EMAIL, null, false);
        }

        if (loader.fragment.phoneList != null && !loader.fragment.phoneList.isEmpty()) {
            for (String phone : loader.fragment.phoneList) {
                loader.fragment.contactContainer.addField(ContactFieldType.PHONE, phone, false);
            }
        } else {
            loader.fragment.contactContainer.addField(ContactFieldType.PHONE, null, false);
        }

        // Twitter always gets an empty field; title and organization use the stored value only
        // when it is non-null and non-empty, else an empty field.
        loader.fragment.contactContainer.addField(ContactFieldType.TWITTER, null, false);
        if (!TextUtils.isEmpty(loader.fragment.contactTitle)) {
            loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_TITLE, loader.fragment.contactTitle, false);
        } else {
            loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_TITLE, null, false);
        }
        if (!TextUtils.isEmpty(loader.fragment.contactOrg)) {
            loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_ORG, loader.fragment.contactOrg, false);
        } else {
            loader.fragment.contactContainer.addField(ContactFieldType.CONTACT_ORG, null, false);
        }
    }
}
