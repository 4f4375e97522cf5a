/*
 * Applies a new time value to an encounter. It records the id as pending, sends itemId and value
 * to the syncer's merge request, and updates either the open encounter or its list row.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.widgets.ProgressListener;

final class ValueChangeListener implements ProgressListener {
    final EncounterFragment fragment;

	ValueChangeListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

	@Override
	public final void onProgress(long itemId, long value) {
		fragment.pendingEncounterId = itemId;
		fragment.syncer.requestMergeContacts(itemId, value);

		// The open encounter keeps its time in encounterTime, the date/time display and the model;
		// any other id only updates its adapter row.
		if (itemId == fragment.encounterId) {
			fragment.encounterTime = value;
			fragment.updateDateTime();
			// The model is updated only once the encounter has loaded.
			if (fragment.encounter != null) fragment.encounter.setTime(value);
		} else {
			fragment.contactAdapter.updateTime(itemId, value);
		}
	}

}
