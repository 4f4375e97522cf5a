package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Contact;

/**
 * Calls the fragment's pair toggle with false for the bound contact's id and timestamp, as the
 * deselect counterpart of ItemSelectClickListener.
 */
final class ItemDeselectClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
	final Contact item;

	ItemDeselectClickListener(EncounterFragment encounterFragment, Contact currentItem)
	{
		this.fragment = encounterFragment;
		this.item = currentItem;
	}

	@Override
	public final void onClick(View v) {
		fragment.onPairToggled(item.getContactId(), item.getTimestamp(), false);
	}
}
