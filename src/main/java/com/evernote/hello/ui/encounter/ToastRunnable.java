package com.evernote.hello.ui.encounter;

import android.widget.Toast;

/**
 * Shows a message as a long toast in the fragment's activity and then passes errorTag to the
 * fragment's picture-path handling.
 */
final class ToastRunnable implements Runnable {
    final EncounterFragment fragment;
	final String message;
	final String errorTag;

	ToastRunnable(EncounterFragment encounterFragment, String message, String errorTag)
	{
		this.fragment = encounterFragment;
		this.message = message;
		this.errorTag = errorTag;
	}

	@Override
	public final void run() 
	{
		// Toast.show needs a thread with a Looper, which is why this is a Runnable to be posted.
		Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();
		fragment.handlePicturePath(errorTag);
	}

}
