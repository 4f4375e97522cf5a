/*
 * Forwards photo results to the owner view by posting a PhotoListRunnable to the activity's UI
 * thread. The reverseCrop flag is not used.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.ui.capture.ResultsCallback;

import java.util.List;

/**
 * Receive newly added photos from the Capture panel.
 */
final class PhotoListListener implements ResultsCallback
{
    final ProfileScreenView owner;

    PhotoListListener(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void onResults(List photos, boolean reverseCrop)
    {
        // When the owner has no activity, the results are dropped.
        if (owner.activity != null)
        {
            owner.activity.runOnUiThread(new PhotoListRunnable(this, photos));
        }
    }
}
