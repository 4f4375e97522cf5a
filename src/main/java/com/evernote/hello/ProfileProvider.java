package com.evernote.hello;

import com.evernote.hello.ui.profile.NotebookSelectionListener;

/**
 * Lets a host supply the NotebookSelectionListener returned by getProfileController.
 */
public interface ProfileProvider {
	
	public NotebookSelectionListener getProfileController();
}
