/*
 * Adapts an IdCallback so that a selected item id opens that encounter in the fragment.
 */
package com.evernote.hello.ui.encounter;

final class ListenerAdapter implements IdCallback {
    final EncounterFragment fragment;

	ListenerAdapter(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

	@Override
	public final void onIdSelected(final long itemId) {
		fragment.openEncounter(itemId);
	}
}
