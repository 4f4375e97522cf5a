/*
 * Lets a host supply the ContactCallback returned by getEncounterListener.
 */
package com.evernote.hello;

import com.evernote.hello.ui.encounter.ContactCallback;

public interface EncounterListenerProvider {
	public ContactCallback getEncounterListener();
}
