/*
 * Saves an edited encounter note through the syncer and updates whichever view shows it.
 */
package com.evernote.hello.ui.encounter;

final class NameChangeListener implements ValueCallback {
    final EncounterFragment fragment;

	NameChangeListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

	@Override
	public final void onValue(long itemId, String value) {
		fragment.syncer.requestUpdateContactName(itemId, value);
		// The open encounter's text lives in noteView and the model; any other id is a row in
		// contactAdapter.
		if (itemId == fragment.encounterId) {
			fragment.noteView.setText(value);
			// The model is updated only once the encounter has loaded; the view and syncer are
			// updated either way.
			if (fragment.encounter != null) fragment.encounter.setNote(value);
		} else {
			fragment.contactAdapter.updateNote(itemId, value);
		}
	}
}
