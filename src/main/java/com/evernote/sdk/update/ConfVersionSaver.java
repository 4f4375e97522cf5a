/*
 * Records the newly installed version and the current time, so checkForUpdate waits another 24
 * hours before checking again.
 */
package com.evernote.sdk.update;

import android.content.Context;

import com.evernote.sdk.SettingsStore;

final class ConfVersionSaver implements UpdateListener
{
	final Context context;
	
	ConfVersionSaver(Context context)
	{
		this.context = context;
	}
	
	@Override
	public final void onVersionChecked(int version)
	{
		SettingsStore.setConfNameVersion(context, version);
		SettingsStore.setLastConfUpdate(context, System.currentTimeMillis());
	}
}
