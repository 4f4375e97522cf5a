/*
 * Lets a host supply the PlaceSelectionListener returned by getEncounterPresenter.
 */
package com.evernote.hello;

import com.evernote.hello.ui.encounter.PlaceSelectionListener;

public interface EncounterPresenterProvider {
	
	public PlaceSelectionListener getEncounterPresenter();
}
