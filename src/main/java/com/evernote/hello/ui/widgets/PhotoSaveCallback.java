/*
 * Camera picture callback for SingleshotPreviewForm. It writes the picture bytes to a file,
 * reloads them scaled to the preview's target size and crops the result to a centred square using
 * the preview's transform. It then hides the camera surface, rotates the bitmap and hands it to
 * the preview callback. If the write fails, it re-enables the preview instead.
 */
package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import com.evernote.sdk.util.BitmapUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class PhotoSaveCallback implements Camera.PictureCallback {
    final SingleshotPreviewForm preview;

    PhotoSaveCallback(SingleshotPreviewForm singleshotPreviewForm) {
        preview = singleshotPreviewForm;
    }

    @Override
    public final void onPictureTaken(byte[] data, Camera camera) {
        String tag = SingleshotPreviewForm.tag;
        File prepareFileToWrite = preview.prepareFileToWrite(Environment.getExternalStorageDirectory(), 1);
        FileOutputStream fileOutputStream = null;
        try {
            // The bytes go to disk first, so loadBitmapFromPath can decode and scale them from the
            // file.
            fileOutputStream = new FileOutputStream(prepareFileToWrite);
            fileOutputStream.write(data);
        } catch (IOException e) {
            // a failed write leaves nothing valid to decode; the preview runs again and the
            // shutter is enabled so another shot can be taken
            Log.e(tag, "Could not write picture", e);
            preview.setClickable(true);
            preview.refresh();
            return;
        } finally {
            if (fileOutputStream != null) {
                try {
                    // Errors from closing the stream are ignored.
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
        preview.shotBitmap = BitmapUtils.loadBitmapFromPath(prepareFileToWrite.getAbsolutePath(), preview.targetHeight, preview.targetWidth, true);
        // crop the shot to a centered square
        if (preview.shotBitmap != null) {
            int width = preview.shotBitmap.getWidth();
            int height = preview.shotBitmap.getHeight();
            // Example: a 600x800 shot keeps rows 100 to 699 and becomes 600x600; a landscape shot
            // trims columns instead.
            if (width < height) {
                preview.shotBitmap = Bitmap.createBitmap(preview.shotBitmap, 0, (height - width) / 2, width, width, preview.transform, true);
            } else {
                preview.shotBitmap = Bitmap.createBitmap(preview.shotBitmap, (width - height) / 2, 0, height, height, preview.transform, true);
            }
        }
        preview.bitmap = preview.shotBitmap;
        // 8 is View.GONE, so the live camera surface is removed from the layout.
        preview.surfaceView.setVisibility(8);
        Bitmap rotated = preview.rotateBitmap(preview.bitmap);
        // The unrotated bitmap is recycled once rotateBitmap has produced its result.
        if (!(preview.bitmap == null || preview.bitmap.isRecycled())) {
            preview.bitmap.recycle();
        }
        // Only the rotated result reaches previewCallback.
        preview.previewCallback.onBitmapReady(rotated);
    }
}
