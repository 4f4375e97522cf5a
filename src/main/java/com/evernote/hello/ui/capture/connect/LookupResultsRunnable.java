/*
 * Shows the contact's avatar on the UI thread. The first lookup result, cast to a String path, is
 * stored on the fragment and displayed; a null or empty result shows the placeholder image
 * instead.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.hello.R;

import java.util.List;

final class LookupResultsRunnable implements Runnable {
	final ContactLookupCallback owner;
	final List results;

	LookupResultsRunnable(ContactLookupCallback parent, List items) {
		owner = parent;
		results = items;
	}

	@Override
	public final void run() {
	    if (results != null && !results.isEmpty()) {
	        owner.fragment.avatarPath = (String) results.get(0);
	        owner.fragment.showAvatar(owner.fragment.avatarPath);
	    } else {
	        owner.fragment.avatarImage.setImageResource(R.drawable.contact_placeholder);
	    }
	}
}
