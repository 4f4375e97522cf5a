/*
 * Hides the fragment's progress indicator when run.
 */
package com.evernote.hello.ui.encounter;

final class ReloadRunnable implements Runnable {
    final EncounterFragment fragment;

	ReloadRunnable(EncounterFragment encounterFragment)
	{
		this.fragment = encounterFragment;
	}

	@Override
	public final void run()
	{
		fragment.hideProgress();
	}
}
