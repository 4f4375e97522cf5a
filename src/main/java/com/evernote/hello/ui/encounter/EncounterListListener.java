/*
 * Keeps an attachment list in step with the notes picked in capture. Each callback finds the
 * AttachmentAdapter stored in the fragment's attachmentViews under the photo id; if there is none,
 * it does nothing. onIdsSelected keeps only the refs whose path is still selected, while
 * onAllUnlinked drops every ref. Each dropped ref is deleted through the syncer and removed from
 * the adapter, which is redrawn after each removal that succeeds.
 */
package com.evernote.hello.ui.encounter;

import java.util.ArrayList;
import java.util.List;

import com.evernote.hello.contact.NoteRef;
import com.evernote.hello.ui.adapters.AttachmentAdapter;
import com.evernote.hello.ui.capture.EntityIdsCallback;

final class EncounterListListener implements EntityIdsCallback {	
	@Override
	public final void onIdsSelected(long photoId, List refs) {
		AttachmentAdapter adapter = (AttachmentAdapter) fragment.attachmentViews.get(photoId);
		if (adapter != null){
			// Iterates over a copy so removing items from the adapter during the loop cannot throw
			// ConcurrentModificationException; getItems must return an ArrayList for this cast to
			// succeed.
			List<NoteRef> currentItemsList = (List<NoteRef>) ((ArrayList) adapter.getItems()).clone();
			if (currentItemsList != null){
				for (NoteRef noteRef : currentItemsList){

					String guid = noteRef.getPath();
					// A null refs list removes nothing; otherwise every ref whose path is missing
					// from refs is removed from the syncer and the adapter.
					if (refs != null && !refs.contains(guid)) {
						//these are now unlinked or removed
						fragment.syncer.requestDeleteEncounter(noteRef.getLocalId());
						// The adapter is redrawn only when removeItem reports that something was
						// actually removed.
						if (adapter.removeItem(noteRef)) adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	@Override
	public final void onAllUnlinked(long photoId) {
		AttachmentAdapter adapter = (AttachmentAdapter) fragment.attachmentViews.get(photoId);
		if (adapter != null){
			List<NoteRef> currentItemsList = (List<NoteRef>) ((ArrayList) adapter.getItems()).clone();
			if (currentItemsList != null) {
				for (NoteRef noteRef : currentItemsList) {
					// Every ref is deleted through the syncer, even one the adapter then fails to
					// remove.
					fragment.syncer.requestDeleteEncounter(noteRef.getLocalId());
					if (adapter.removeItem(noteRef)) adapter.notifyDataSetChanged();
				}
			}
		}
	}

	EncounterListListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}
    final EncounterFragment fragment;
}
