package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.util.EncounterListener;

class NewCaptureSaveCallback implements EncounterListener {

    final CaptureNewFragment fragment;

    NewCaptureSaveCallback(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        // onDone posts the save-error toast to the UI thread, then still ends the save.
        fragment.activity.runOnUiThread(new SaveErrorRunnable(this));
        fragment.onSaveFinished();
    }

    @Override
    public void onSaved(long encounterId) {
        // Each contact found earlier is attached to the new encounter, then both pending fields
        // are cleared so nothing is attached twice.
        if (fragment.pendingContacts != null) {
            for (SocialContact contact : fragment.pendingContacts) {
                ContactSource.attachContact(encounterId, contact);
            }
        }
        fragment.pendingContacts = null;
        fragment.contactResult = null;

        if (fragment.fromAddressBook) {
            fragment.addressBookSaver.onSaved(encounterId);
        }

        // After saving, an encounter screen is opened for the new id.
        EncounterFragment encounterFragment = new EncounterFragment();
        encounterFragment.setEncounterId(encounterId);

        android.support.v4.app.m fragments = fragment.k();
        if (fragments != null) {
            fragments.a().b(encounterFragment, EncounterFragment.class.getSimpleName()).a((String) null).b();
        }

        fragment.onSaveFinished();
    }
}
