/*
 * Shutter handler that uses previewForm's clickable flag as a lock: a click while it is
 * unclickable is ignored, otherwise the flag is cleared and one shot taken, and
 * ReenableShutterRunnable sets it back.
 */
package com.evernote.hello;

import android.view.View;

final class ShutterClickListener implements View.OnClickListener {
    final SingleShotCameraActivity activity;

    ShutterClickListener(SingleShotCameraActivity singleShotCameraActivity) {
        this.activity = singleShotCameraActivity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.previewForm.isClickable()) {
            this.activity.previewForm.setClickable(false);
            this.activity.previewForm.takeShot();
        }
    }
}
