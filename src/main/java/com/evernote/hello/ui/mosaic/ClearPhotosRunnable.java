/*
 * Resets photo state on the owner view. The shown photo list is cleared only when hasPhotoChanges
 * is false, and the original photo list is always cleared.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.R;

final class ClearPhotosRunnable implements Runnable
{
    final ProfileScreenView owner;

    ClearPhotosRunnable(ProfileScreenView parent)
    {
        owner = parent;
    }

    @Override
    public final void run()
    {
        // When there are photo changes, the shown photos and the prompt are kept as they are.
        if (!owner.hasPhotoChanges())
        {
            owner.photoPaths.clear();
            owner.retakeAvatarText.setText(R.string.take_photo);
            owner.updateAvatarPath();
        }

        owner.originalPhotoPaths.clear();
    }
}
