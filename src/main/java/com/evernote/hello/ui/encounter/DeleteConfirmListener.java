/*
 * Runs when the user confirms deleting an encounter from a dialog. It asks the syncer to update
 * the contact field, then either leaves the screen, reloads around the first remaining encounter,
 * or removes just the item from the list.
 */
package com.evernote.hello.ui.encounter;

import android.content.DialogInterface;

import com.evernote.hello.contact.Contact;
import com.evernote.hello.ui.social.profilescreen.ProfileSectionsDispatcher;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final EncounterFragment fragment;
	final Contact item;
	final boolean reload;
	DeleteConfirmListener(EncounterFragment encounterFragment, Contact currentItem, boolean reloadEncounter)
	{
		this.fragment = encounterFragment;
		this.item = currentItem;
		this.reload = reloadEncounter;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed before any branch runs, so it closes even if a later step
		// throws.
		dialog.dismiss();

		// if this is the only one, delete it
		if (fragment.contactAdapter.getCount() == 0){
			fragment.syncer.requestUpdateContactField(-1, item, Boolean.valueOf(false));
			fragment.activity.onBackPressed();
		} else {
			if (reload){
				// Reload branch: progress stays visible while the encounter is switched to the
				// adapter's first entry and its section timestamps are reset before the update is
				// requested.
				fragment.showProgress();
				fragment.encounterId = fragment.contactAdapter.getEncounterAt(0).getContactId();
				ProfileSectionsDispatcher.setTimestampAll(fragment.encounterId);
				fragment.syncer.requestUpdateContactField(108, item, Boolean.valueOf(false));
			}
			else{
				// Non-reload branch: the item is removed locally and the list is redrawn at once,
				// without a reload.
				fragment.syncer.requestUpdateContactField(-1, item, Boolean.valueOf(false));
				fragment.contactAdapter.removeEncounter(item);
				fragment.contactAdapter.notifyDataSetChanged();
			}
		}
	}
}
