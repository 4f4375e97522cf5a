/*
 * Shows the bitmap loaded by LoadRelatedContactRunnable in the photo view when it is still live,
 * then refreshes the photo label even if nothing was shown.
 */
package com.evernote.hello.ui.capture;

class ShowRelatedPhotoRunnable implements Runnable {

    final LoadRelatedContactRunnable loader;

    ShowRelatedPhotoRunnable(LoadRelatedContactRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        if (loader.fragment.picture != null && !loader.fragment.picture.isRecycled()) {
            loader.fragment.photoView.setImageBitmap(loader.fragment.picture);
        }
        loader.fragment.updatePhotoLabel();
    }
}
