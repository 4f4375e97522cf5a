/*
 * Receives the saved encounter id, or onDone when saving fails or is skipped.
 */
package com.evernote.sdk.util;

public interface EncounterListener {

	void onSaved(long encounterId);
	void onDone();
}
