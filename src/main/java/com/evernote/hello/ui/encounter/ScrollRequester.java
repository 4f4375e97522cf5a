/*
 * Responds to a width change by posting a ScrollRunnable to the encounter list with a 10 ms delay.
 */
package com.evernote.hello.ui.encounter;

import com.evernote.hello.ui.widgets.DimensionsListener;

final class ScrollRequester implements DimensionsListener {
    final EncounterFragment fragment;

	ScrollRequester(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}


	@Override
	public final void onDimensionsChanged(int oldWidth, int width) {
		// The delay lets the list lay out at its new width before scrolling.
		fragment.encounterList.postDelayed(new ScrollRunnable(this,oldWidth,width), 10);
	}
}
