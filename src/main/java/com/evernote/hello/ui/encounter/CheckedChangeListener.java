/*
 * Copies the compound button's checked state into the fragment's saveToGoogleContacts flag each
 * time it changes.
 */
package com.evernote.hello.ui.encounter;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final EncounterFragment fragment;
	CheckedChangeListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		fragment.saveToGoogleContacts = isChecked;
	}

}
