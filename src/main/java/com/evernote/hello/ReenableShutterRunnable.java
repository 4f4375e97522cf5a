/*
 * Runnable that makes previewForm clickable again, undoing the lock ShutterClickListener sets
 * before takeShot so another photo can be taken.
 */
package com.evernote.hello;

final class ReenableShutterRunnable implements Runnable {
    final SingleShotCameraActivity activity;

    ReenableShutterRunnable(SingleShotCameraActivity singleShotCameraActivity) {
        this.activity = singleShotCameraActivity;
    }

    @Override
    public final void run() {
        this.activity.previewForm.setClickable(true);
    }
}
