/*
 * Passes SaveEncounterTask outcomes to the saver's EncounterListener. Both onError and onNotSaved
 * become onDone. The owner's listener is read at callback time, so with no listener the outcome is
 * dropped.
 */
package com.evernote.sdk.util;

import com.evernote.sdk.executor.SaveListener;

final class EncounterSaveListener implements SaveListener
{
	final EncounterSaver owner;
	
	EncounterSaveListener(EncounterSaver owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onSaved(long encounterId)
	{
		if( owner.listener != null )
		{
			owner.listener.onSaved(encounterId);
		}	
	}

	@Override
	public final void onError()
	{
		if( owner.listener != null )
		{
			owner.listener.onDone();
		}
	}

	@Override
	public final void onNotSaved()
	{
		if (owner.listener != null) {
			owner.listener.onDone();
		}
	}
}
