package com.evernote.hello.ui.widgets;

import com.evernote.hello.contact2.ContactSource;

/**
 * listener for the option chosen in the photo picker dialog
 * 
 * 
 */
public interface PhotoPickerListener {
    /**
     * FROM_ALBUM and FROM_CAMERA equal the first two menu positions, which the picker passes
     * through as they are.
     */
    public final int FROM_CAMERA = 0;
    public final int FROM_ALBUM = 1;
    public final int SERVICE_PHOTO = 2;
    public final int REMOVE_AVATAR = 3;

    void onPhotoOptionSelected(int selection, ContactSource subItem);
}
