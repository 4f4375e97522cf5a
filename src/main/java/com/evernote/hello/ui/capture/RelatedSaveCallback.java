package com.evernote.hello.ui.capture;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.util.EncounterListener;

class RelatedSaveCallback implements EncounterListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedSaveCallback(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        // onDone posts ShowSaveErrorRunnable to the UI thread, then still ends the save.
        fragment.activity.runOnUiThread(new ShowSaveErrorRunnable(this));
        fragment.onSaveFinished();
    }

    @Override
    public void onSaved(long encounterId) {
        // Linking contacts
        if (fragment.linkContacts) {
            fragment.contactLinker.linkContact(encounterId);
        }
        // Each flag adds independent post-save work. Deleted marks are cleared before updates are
        // scheduled, for all sources here and only the address book below.
        if (fragment.markAllContacts) {
            SocialProfileStore.clearAllDeleted(encounterId);
            SocialProfileStore.markAllForUpdate(encounterId);
        }
        if (fragment.markAddressBookContacts) {
            SocialProfileStore.clearDeleted(ContactSource.ADDRESSBOOK, encounterId);
            SocialProfileStore.markForUpdate(ContactSource.ADDRESSBOOK, encounterId);
        }

        // Then a screen for the saved encounter is opened; onSaveFinished runs last.
        EncounterFragment encounterFragment = new EncounterFragment();
        encounterFragment.setEncounterId(encounterId);

        android.support.v4.app.m fragments = fragment.k();
        if (fragments != null) {
            fragments.a().b(encounterFragment, EncounterFragment.class.getSimpleName()).a((String) null).b();
        }

        fragment.onSaveFinished();
    }
}
