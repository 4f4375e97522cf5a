package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Contact;

/**
 * Starts the delete confirmation for the bound contact and requests its upload in the same click.
 */
final class ItemToggleClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
	final Contact item;

	ItemToggleClickListener(EncounterFragment encounterFragment, Contact currentItem)
	{
		this.fragment = encounterFragment;
		this.item = currentItem;
	}

	@Override
	public final void onClick(View v) {
		// The flag is true only when the clicked item is the encounter currently shown in the
		// fragment.
		fragment.confirmDeleteEncounter(item.getContactId() == fragment.encounterId,item);
		fragment.requestEncounterUpload(item);
	}
}
