/*
 * Receives the outcome of saving a new capture. onDone posts SaveErrorRunnable, which restores the
 * action bar and shows the save-error toast. onSaved links the gathered social contacts to the new
 * encounter, marks address-book data for refresh when the capture came from the address book, and
 * opens the encounter screen. Both paths clear the fragment's importing flag.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.contact2.SocialContact;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.util.EncounterListener;
import android.support.v4.app.FragmentManager;
import com.evernote.hello.R;
import com.evernote.hello.actionbar.SocialProfileStore;

class NewCaptureSaveCallback implements EncounterListener {

    final CaptureNewFragment fragment;

    NewCaptureSaveCallback(CaptureNewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        fragment.activity.runOnUiThread(new SaveErrorRunnable(this));
        fragment.importing = false;
    }

    @Override
    public void onSaved(long encounterId) {
        // Each pending contact is attached to the encounter before the lists are dropped; null
        // means there is nothing to attach.
        if (fragment.pendingContacts != null) {
            for (SocialContact contact : fragment.pendingContacts) {
                ContactSource.attachContact(encounterId, contact);
            }
        }
        fragment.pendingContacts = null;
        fragment.contactResult = null;

        if (fragment.fromAddressBook) {
            SocialProfileStore.clearDeleted(ContactSource.ADDRESSBOOK, encounterId);
            SocialProfileStore.markForUpdate(ContactSource.ADDRESSBOOK, encounterId);
        }

        EncounterFragment encounterFragment = new EncounterFragment();
        encounterFragment.setEncounterId(encounterId);

        FragmentManager fragments = fragment.getFragmentManager();
        if (fragments != null) {
            // commitAllowingStateLoss lets the swap proceed even after the activity's state was
            // saved; a null manager, as for a detached fragment, skips navigation.
            fragments.beginTransaction().replace(R.id.fragment_container, encounterFragment, EncounterFragment.class.getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
        }

        fragment.importing = false;
    }
}
