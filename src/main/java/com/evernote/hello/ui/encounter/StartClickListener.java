/*
 * Enters edit mode. If tab 0 is showing, it first switches to tab 1, then updates the action bar
 * and turns on edit mode.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

final class StartClickListener implements View.OnClickListener {
    final EncounterFragment fragment;
	StartClickListener(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}
	@Override
	public final void onClick(View v) {
		if (fragment.currentTab == 0)
			fragment.switchTab(1);

		fragment.updateActionBar(true);
		fragment.setEditMode(true);
	}
}
