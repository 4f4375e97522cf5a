/*
 * Click handler for one contact suggestion. It hides the clicked view at once, then hands the
 * contact to the fragment's onPinFound, and notifies that the profile changed only when that call
 * returns true.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact2.ContactSource;

final class EncounterItemClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    final ContactSource contact;
    EncounterItemClickListener(EncounterFragment fragment, ContactSource contact) {
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public final void onClick(View v) {
        v.setVisibility(View.GONE);
        if (fragment.onPinFound(contact)) {
            fragment.notifyProfileChanged();
        }
    }
}
