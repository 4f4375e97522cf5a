/*
 * Receives merged social profiles for a contact record found by e-mail, fills in the names,
 * display name and photo from them, then hands the record to the searcher's result listener.
 * ContactQueryHandler.processResult creates it with the handler and record and registers it on a
 * SearchRequest. deliverProfiles is the single callback. On a null or empty collection, or a merge
 * with no addresses, it skips straight to the display-name fallback and the notification.
 */
package com.evernote.hello.contactsearch;

import android.util.Patterns;

import com.evernote.hello.contact2.MergedProfile;
import com.evernote.hello.contact2.ProfileTasks;
import com.evernote.hello.contact2.ProfilesConsumer;
import com.evernote.sdk.util.StringUtils;

import java.util.Collection;

final class ContactMatchListener implements ProfilesConsumer {
    final ContactQueryHandler handler;
    final ContactRecord record;

    ContactMatchListener(ContactQueryHandler handler, ContactRecord record) {
        this.handler = handler;
        this.record = record;
    }

    @Override
    public final void deliverProfiles(Collection profiles) {
        if (profiles != null && !profiles.isEmpty()) {
            MergedProfile m = ProfileTasks.mergeProfiles(profiles);
            if (m != null && !m.hasNoAddresses()) {
                // Names are copied only when both are blank, so a record with either name keeps
                // both; the merged id goes to the first name and the merged name to the last.
                if (StringUtils.isBlank(record.getFirstName()) && StringUtils.isBlank(record.getLastName())) {
                    record.setFirstName(m.getId());
                    record.setLastName(m.getName());
                }
                // Joins id and name with a space when both are non-blank, so "Ann" and "Lee" give
                // "Ann Lee"; if either is blank, the other is used alone.
                String name = m.getId();
                if (StringUtils.isBlank(name)) {
                    name = m.getName();
                }
                else if (!StringUtils.isBlank(m.getName())) {
                    name += " " + m.getName();
                }

                // Only replaces a display name that is empty or just a phone number or e-mail address.
                if (!StringUtils.isBlank(name)) {
                    if (
                        StringUtils.isBlank(record.getDisplayName()) ||
                        Patterns.PHONE.matcher(record.getDisplayName()).matches() ||
                        Patterns.EMAIL_ADDRESS.matcher(record.getDisplayName()).matches()
                    ) {
                        record.setDisplayName(name);
                    }
                }

                // A photo is replaced when none is set or when the current one has a URL; a photo
                // without a URL is kept.
                if (record.getPhoto() == null || record.getPhoto().hasUrl()) {
                    record.setPhoto(m.getPhoto());
                    record.setAlternatePhoto(m.getBackgroundPhoto());
                }
            }
        }

        // When nothing above set a display name, the first e-mail address is used.
        if (StringUtils.isBlank(record.getDisplayName())) {
            String anonName = record.getEmails().get(0);
            record.setDisplayName(anonName);
        }
        handler.owner.listener.onContactResolved(record);
    }
}
