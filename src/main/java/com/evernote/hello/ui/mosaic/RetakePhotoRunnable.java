/*
 * Ends a photo load on the owner view: the prompt changes to retake, the avatar progress bar is
 * hidden, and the owner fragment, if set, leaves its loading state.
 */
package com.evernote.hello.ui.mosaic;

import android.view.View;

import com.evernote.hello.R;

final class RetakePhotoRunnable implements Runnable
{
    final ProfileScreenView owner;

    RetakePhotoRunnable(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void run()
    {
        owner.retakeAvatarText.setText(R.string.retake_photo);
        owner.avatarProgress.setVisibility(View.GONE);
        if (owner.ownerFragment != null)
        {
            owner.ownerFragment.setLoading(false);
        }
    }
}
