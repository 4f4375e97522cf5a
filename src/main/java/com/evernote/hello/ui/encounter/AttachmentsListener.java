/*
 * Receives the avatar paths picked in capture and copies them into the fragment's pendingAvatars.
 * It then either applies the new avatar to the loaded encounter or unflags the contact and redraws
 * the views.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import java.util.List;

import com.evernote.hello.ui.capture.ResultsCallback;

final class AttachmentsListener implements ResultsCallback {

	AttachmentsListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}
	
	@Override
	public final void onResults(List results, boolean cancelled) {
		// Cleared first so the new results replace earlier ones rather than adding to them; a null
		// results list leaves it empty.
		fragment.pendingAvatars.clear();
		if (results != null) {
			for (Object string : results) {
				// Each result must be a String, or this cast throws ClassCastException.
				fragment.pendingAvatars.add((String) string);
			}
		}

		fragment.updateAvatars(fragment.pendingAvatars);

		// Both a non-empty pick and a loaded encounter are needed; a cancelled or empty pick takes
		// the else branch.
		if (!fragment.pendingAvatars.isEmpty() && fragment.encounter != null){
			fragment.headerRetakePhoto.setVisibility(View.GONE);
			fragment.retakePhotoView.setVisibility(View.GONE);
			fragment.initialAvatarView.setVisibility(View.VISIBLE);
			// are there any cases where we wouldn't want to write out a new
			// pendingAvatars variable?
			fragment.notifyProfileChanged();

		} else {
			fragment.syncer.requestUnflagContact(fragment.encounterId);
			fragment.refreshViews();
		}
	}
    final EncounterFragment fragment;
}
