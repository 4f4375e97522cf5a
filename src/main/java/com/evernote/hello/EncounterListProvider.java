/*
 * Lets a host supply the IdCallback returned by getEncounterProvider.
 */
package com.evernote.hello;

import com.evernote.hello.ui.encounter.IdCallback;

public interface EncounterListProvider {
	
	public IdCallback getEncounterProvider();
}
