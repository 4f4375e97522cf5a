/*
 * Toggles the startWithFrontCamera flag and reopens the camera: the switch button is disabled
 * first, the preview refreshed after reopening, and the button re-enabled only at the end.
 */
package com.evernote.hello;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {
    final SingleShotCameraActivity activity;

    ToggleClickListener(SingleShotCameraActivity singleShotCameraActivity) {
        this.activity = singleShotCameraActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.switchCameraButton.setEnabled(false);
        this.activity.startWithFrontCamera = !this.activity.startWithFrontCamera;
        this.activity.reopenCamera();
        this.activity.previewForm.refresh();
        this.activity.switchCameraButton.setEnabled(true);
    }
}
