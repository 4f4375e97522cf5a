/*
 * Relays encounter load results to the owner view. An empty result calls onOwnerLoaded directly,
 * while loaded photos are applied by a SyncResultRunnable on the UI thread.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.sdk.encounter.EncounterListener;

import java.util.List;

final class SyncCallbackListener implements EncounterListener
{
    final ProfileScreenView owner;

    SyncCallbackListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onEmpty()
    {
        // Runs on the callback's own thread, unlike onLoaded, which hops to the UI thread.
        owner.onOwnerLoaded();
    }

    @Override
    public final void onLoaded(List photos)
    {
        owner.activity.runOnUiThread(new SyncResultRunnable(this, photos));
    }
}
