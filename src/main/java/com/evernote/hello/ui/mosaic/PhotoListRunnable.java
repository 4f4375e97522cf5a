/*
 * On the UI thread, replaces the owner view's photo list with the returned paths and updates the
 * avatar. A non-empty result switches the prompt to retake. A null or empty result switches it to
 * take and, when an owner contact exists, asks the tracker to unflag that contact.
 */
package com.evernote.hello.ui.mosaic;

import com.evernote.hello.R;

import java.util.List;

final class PhotoListRunnable implements Runnable
{
    final PhotoListListener parent;
    final List photos;

    PhotoListRunnable(PhotoListListener parent, List photos)
    {
        this.parent = parent;
        this.photos = photos;
    }

    @Override
    public final void run()
    {
        // The list is cleared first, so an empty result leaves no photos rather than the old ones.
        parent.owner.photoPaths.clear();
        if (photos != null && !photos.isEmpty())
        {
            parent.owner.retakeAvatarText.setText(R.string.retake_photo);
            for (String path : (List<String>) photos)
            {
                parent.owner.photoPaths.add(path);
            }
        }
        else
        {
            parent.owner.retakeAvatarText.setText(R.string.take_photo);
            // The owner's stored profile pictures are deleted only when no photos came back.
            if (parent.owner.owner != null)
            {
                parent.owner.tracker.requestUnflagContact(parent.owner.owner.getContactId());
            }
        }
        // Runs on both branches so the avatar matches the new list.
        parent.owner.updateAvatarPath();
    }
}
