/*
 * Lets a host supply the ValueCallback returned by getEncounterController.
 */
package com.evernote.hello;

import com.evernote.hello.ui.encounter.ValueCallback;

public interface EncounterProvider {
	
	public ValueCallback getEncounterController();
}
