/*
 * Sets the fragment's avatar to the contact placeholder image; it is posted to the UI thread when
 * a contact lookup finds nothing.
 */
package com.evernote.hello.ui.capture.connect;

import com.evernote.hello.R;

final class PlaceholderRunnable implements Runnable {
	final ContactLookupCallback callback;

	PlaceholderRunnable(ContactLookupCallback parent) {
	    callback = parent;
	}

	@Override
	public final void run() {
		callback.fragment.avatarImage.setImageResource(R.drawable.contact_placeholder);
	}
}
