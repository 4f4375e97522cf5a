/*
 * Decodes the fragment's first stored photo path into its picture and, if a bitmap results and the
 * fragment still has an activity, posts ShowDecodedPhotoRunnable to the UI thread to display it.
 */
package com.evernote.hello.ui.capture;

import android.graphics.BitmapFactory;
import android.util.Log;

class DecodeRelatedPhotoRunnable implements Runnable {

    final CaptureRelatedEncounterFragment fragment;

    DecodeRelatedPhotoRunnable(CaptureRelatedEncounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // With no paths there is nothing to decode; picture and view stay as they are.
        if (fragment.photoPaths.isEmpty()) {
            return;
        }

        try {
            fragment.picture = BitmapFactory.decodeFile(fragment.photoPaths.get(0));
        } catch (OutOfMemoryError e) {
            Log.e(CaptureRelatedEncounterFragment.TAG, "OutOfMemoryError when decode bitmap for related encounter", e);
            fragment.picture = null;
        }
        if (fragment.activity == null) {
            return;
        }
        if (fragment.picture != null) {
            fragment.activity.runOnUiThread(new ShowDecodedPhotoRunnable(this));
        }
    }


}
