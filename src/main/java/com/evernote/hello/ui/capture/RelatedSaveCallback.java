/*
 * Handles the outcome of saving a related encounter. onDone posts ShowSaveErrorRunnable; onSaved
 * marks social profile data for refresh and opens the saved encounter. Both end with
 * onSaveFinished.
 */
package com.evernote.hello.ui.capture;

import com.evernote.hello.actionbar.SocialProfileStore;
import com.evernote.hello.contact2.ContactSource;
import com.evernote.hello.ui.encounter.EncounterFragment;
import com.evernote.sdk.util.EncounterListener;
import android.support.v4.app.FragmentManager;
import com.evernote.hello.R;

class RelatedSaveCallback implements EncounterListener {

    final CaptureRelatedEncounterFragment fragment;

    RelatedSaveCallback(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDone() {
        fragment.activity.runOnUiThread(new ShowSaveErrorRunnable(this));
        fragment.onSaveFinished();
    }

    @Override
    public void onSaved(long encounterId) {
        // An edited contact clears deletion marks and queues all sources for update; an
        // address-book contact additionally does so for the address-book source, so both branches
        // may run.
        if (fragment.contactChanged) {
            SocialProfileStore.clearAllDeleted(encounterId);
            SocialProfileStore.markAllForUpdate(encounterId);
        }
        if (fragment.fromAddressBook) {
            SocialProfileStore.clearDeleted(ContactSource.ADDRESSBOOK, encounterId);
            SocialProfileStore.markForUpdate(ContactSource.ADDRESSBOOK, encounterId);
        }

        EncounterFragment encounterFragment = new EncounterFragment();
        encounterFragment.setEncounterId(encounterId);

        FragmentManager fragments = fragment.getFragmentManager();
        if (fragments != null) {
            // Navigation is skipped when no fragment manager is available, and the commit is
            // allowed after state was saved.
            fragments.beginTransaction().replace(R.id.fragment_container, encounterFragment, EncounterFragment.class.getSimpleName()).addToBackStack(null).commitAllowingStateLoss();
        }

        fragment.onSaveFinished();
    }
}
