/*
 * Stops the owner view's refreshing indicator when an encounter operation ends, through either
 * onDone or onSaved.
 */
package com.evernote.hello.ui.mosaic;

import android.util.Log;

import com.evernote.sdk.util.EncounterListener;

final class ProgressListener implements EncounterListener
{
    final ProfileScreenView owner;

    ProgressListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onDone()
    {
        // onDone also writes an error-level log entry before clearing the state.
        Log.e(ProfileScreenView.TAG,
                "progress (onError): false");
        owner.setRefreshing(false);
    }

    @Override
    public final void onSaved(long encounterId)
    {
        owner.setRefreshing(false);
    }
}
