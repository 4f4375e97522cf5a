/*
 * Applies loaded photos on the UI thread. They replace the shown list, with the retake prompt and
 * an avatar refresh, only when hasPhotoChanges is false. They always become the original photo
 * list.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.R;

import java.util.List;

final class SyncResultRunnable implements Runnable
{
    final SyncCallbackListener parent;
    final List photos;

    SyncResultRunnable(SyncCallbackListener parent, List photos)
    {
        this.parent = parent;
        this.photos = photos;
    }

    @Override
    public final void run()
    {
        if (!parent.owner.hasPhotoChanges())
        {
            parent.owner.photoPaths.clear();
            parent.owner.photoPaths.addAll(photos);
            parent.owner.retakeAvatarText.setText(R.string.retake_photo);
            parent.owner.updateAvatarPath();
        }

        // originalPhotoPaths follows the loaded list even when unsaved changes keep the shown
        // list.
        parent.owner.originalPhotoPaths.clear();
        parent.owner.originalPhotoPaths.addAll(photos);
    }
}
