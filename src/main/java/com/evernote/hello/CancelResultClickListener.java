/*
 * Click handler for the camera screen that finishes the activity with result code -10201 and a new
 * Intent carrying no extras, so the caller gets a non-null but empty data Intent.
 */
package com.evernote.hello;

import android.content.Intent;
import android.view.View;

final class CancelResultClickListener implements View.OnClickListener {
    final SingleShotCameraActivity activity;

    CancelResultClickListener(SingleShotCameraActivity singleShotCameraActivity) {
        this.activity = singleShotCameraActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        this.activity.setResult(-10201, intent);
        this.activity.finish();
    }
}
