package com.evernote.sdk.ui.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The actual AsyncTask that will asynchronously download the image.
 */
class ImageDownloader$BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    String url;

    final ImageDownloader owner;

    /**
     * Held weakly so a pending download does not keep a discarded view alive.
     */
    private final WeakReference viewRef;

    public ImageDownloader$BitmapDownloaderTask(ImageDownloader owner, ImageView imageView) {
        this.owner = owner;
        this.viewRef = new WeakReference(imageView);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // url is set only here, on the background thread. Until then cancelStaleTask sees null and
        // cancels this task.
        url = params[0];
        return ImageDownloader.downloadBitmap(url, owner.mode);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (isCancelled()) {
            // A cancelled result becomes null. cacheBitmap then stores nothing, and the view is
            // cleared if it binds.
            bitmap = null;
        }

        ImageDownloader.cacheBitmap(owner, url, bitmap);

        if (viewRef != null) {
            ImageView imageView = (ImageView) viewRef.get();
            ImageDownloader$BitmapDownloaderTask bitmapDownloaderTask = ImageDownloader.getDownloaderTask(imageView);
            // In CORRECT mode only the task still attached to the view binds, so an older download
            // finishing late cannot overwrite a newer one. Other modes bind unconditionally.
            if (imageView != null && ((this == bitmapDownloaderTask) || owner.mode != DownloadMode.CORRECT)) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
