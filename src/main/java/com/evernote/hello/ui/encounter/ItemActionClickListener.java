/*
 * Opens the attachment picker for the contact that was bound to this listener when its row was
 * built.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import com.evernote.hello.contact.Contact;

final class ItemActionClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
    final Contact item;

	ItemActionClickListener(EncounterFragment encounterFragment, Contact currentItem)
	{
		this.fragment = encounterFragment;
		this.item = currentItem;
	}

	@Override
	public final void onClick(View v) {
		fragment.pickAttachmentFor(item.getContactId());
	}
}
