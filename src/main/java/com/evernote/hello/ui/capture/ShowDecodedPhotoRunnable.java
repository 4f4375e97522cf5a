/*
 * Shows the bitmap decoded by DecodeRelatedPhotoRunnable in the photo view when it is still live,
 * then refreshes the photo label even if nothing was shown.
 */
package com.evernote.hello.ui.capture;

class ShowDecodedPhotoRunnable implements Runnable {

    final DecodeRelatedPhotoRunnable decoder;

    ShowDecodedPhotoRunnable(DecodeRelatedPhotoRunnable decoder) {
        this.decoder = decoder;
    }

    @Override
    public void run() {
        if (decoder.fragment.picture != null && !decoder.fragment.picture.isRecycled()) {
            decoder.fragment.photoView.setImageBitmap(decoder.fragment.picture);
        }
        decoder.fragment.updatePhotoLabel();
    }
}
