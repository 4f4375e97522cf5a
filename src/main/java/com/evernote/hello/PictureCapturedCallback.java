/*
 * Called with the captured bitmap: it saves it through the activity, returns the saved path as
 * PICTURE_PATH_EXTRA under RESULT_OK (-1), removes any cached thumbnail for that path, finishes
 * the activity and recycles the bitmap.
 */
package com.evernote.hello;

import android.content.Intent;
import android.graphics.Bitmap;

import com.evernote.hello.ui.widgets.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;

final class PictureCapturedCallback implements BitmapCallback {
    final SingleShotCameraActivity activity;

    PictureCapturedCallback(SingleShotCameraActivity singleShotCameraActivity) {
        this.activity = singleShotCameraActivity;
    }

    @Override
    public final void onBitmapReady(Bitmap bitmap) {
        String saveBitmap = this.activity.saveBitmap(bitmap);
        Intent intent = new Intent();
        intent.putExtra("PICTURE_PATH_EXTRA", saveBitmap);
        this.activity.setResult(-1, intent);
        ImageLoader.removeThumbnail(saveBitmap);
        this.activity.finish();
        // Recycling comes last, after saveBitmap has already used the pixels.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
