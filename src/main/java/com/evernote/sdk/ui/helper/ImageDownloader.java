/*
 * Loads bitmaps from URLs into ImageViews and serves repeat URLs from a two-level cache. The first
 * level is an access-ordered map of strong references; entries beyond ten spill into a static map
 * of soft references. On a miss, display starts a download whose form depends on mode. In CORRECT
 * mode a TaskDrawable placeholder ties each view to its latest task: a newer request cancels a
 * task for a different URL, and a finished task sets its bitmap only if it is still the view's
 * task. Each display call also reschedules clearing both caches ten seconds later.
 */
package com.evernote.sdk.ui.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Image downloader with proper error handling.
 */
public final class ImageDownloader {

    /**
     * Static cache for storing images
     */
    static final ConcurrentHashMap softCache = new ConcurrentHashMap(5);

    /**
     * How downloads are performed and bound to image views
     */
    DownloadMode mode = DownloadMode.CORRECT;

    /**
     * LRU cache for storing bitmaps
     */
    private final HashMap lruCache = new RecentBitmapMap(this);

    /**
     * handler for clearing cache in 10 second
     */
    private final Handler handler = new Handler();

    /**
     * Runnable task used to clear cache
     */
    private final Runnable cacheCleaner = new CacheClearTask(this);

    // Lets the download task store its result in the private cache.
    static void cacheBitmap(ImageDownloader downloader, String url, Bitmap bitmap) {
        // addToCache skips null bitmaps, so failed or cancelled downloads leave no cache entry.
        downloader.addToCache(url, bitmap);
    }

    public final void display(String url, ImageView view) {
        // The clear is rescheduled on every call, so the caches empty only after ten seconds with
        // no display call.
        scheduleCacheClear();

        Bitmap bitmap = getFromCache(url);
        boolean fromCache = bitmap != null;
        
        new StringBuilder("download url:").append(url).append(", fromCache: ").append(fromCache).toString();
        
        if (fromCache) {
            // On a cache hit, a pending task on the view for a different URL is cancelled so it
            // cannot later replace this bitmap.
            cancelStaleTask(url, view);
            view.setImageBitmap(bitmap);
        } else {
            startDownload(url, view);
        }
    }

    private void startDownload(String url, ImageView imageView) {
        // A null URL clears the view and starts no download.
        if (url == null) {
            imageView.setImageDrawable(null);
            return;
        }

        // A false result means the view's task is already fetching this URL, so no second download
        // starts.
        if (cancelStaleTask(url, imageView)) {
            switch (this.mode) {
                case NO_ASYNC_TASK:
                    // This mode downloads on the calling thread, so display blocks until the
                    // request ends. A failed download sets a null bitmap, which clears the view.
                    Bitmap bitmap = downloadBitmap(url, this.mode);
                    addToCache(url, bitmap);
                    imageView.setImageBitmap(bitmap);
                    break;

                case NO_DOWNLOADED_DRAWABLE:
                    // No placeholder is set, so getDownloaderTask cannot find this task. Earlier
                    // tasks for the same view are not cancelled, and whichever task finishes last
                    // sets the image.
                    BitmapDownloaderTask task = new BitmapDownloaderTask(this, imageView);
                    imageView.setMinimumHeight(156);
                    task.execute(new String[]{
                        url
                    });
                    break;

                case CORRECT:
                    BitmapDownloaderTask trackedTask = new BitmapDownloaderTask(this, imageView);
                    TaskDrawable downloadedDrawable = new TaskDrawable(trackedTask);
                    // The placeholder is put on the view before execute, so a later display on the
                    // same view can find this task and cancel it.
                    imageView.setImageDrawable(downloadedDrawable);
                    imageView.setMinimumHeight(156);
                    trackedTask.execute(new String[]{
                        url
                    });
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true when the view has no tracked task or its task was cancelled because it fetches
     * another URL. A task that has not yet run doInBackground has a null url, so it is cancelled
     * even when it was started for the same URL.
     */
    private static boolean cancelStaleTask(String url, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getDownloaderTask(imageView);
        if (bitmapDownloaderTask != null) {
            String bitmapUrl = bitmapDownloaderTask.url;
            if (bitmapUrl == null || !bitmapUrl.equals(url)) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for a null view, for a drawable other than TaskDrawable, or when the weak
     * reference to the task has been cleared.
     */
    static BitmapDownloaderTask getDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof TaskDrawable) {
                TaskDrawable downloadedDrawable = (TaskDrawable) drawable;
                return downloadedDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * For download the bitmap synchronously from the network.
     */
    public static Bitmap downloadBitmap(String url, DownloadMode mode) {
        // The client type depends on mode, and the finally block closes each client type in its
        // own way.
        final HttpClient client = (mode == DownloadMode.NO_ASYNC_TASK) ? new DefaultHttpClient()
                : AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            // A status other than 200 is logged and yields null; the finally block still releases
            // the client.
            if (statusCode != HttpStatus.SC_OK) {
                android.util.Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();

                    // The wrapper makes skip advance by the full count during decoding. A body
                    // that cannot be decoded gives null.
                    final Bitmap bitmap = BitmapFactory.decodeStream(new SafeSkipInputStream(inputStream));
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    // The stream and the entity are released before the outer finally closes the
                    // client.
                    entity.consumeContent();
                }
            }
        } catch (IOException e) {
            // Each failure aborts the request, logs a warning and falls through to return null.
            getRequest.abort();
            android.util.Log.w("ImageDownloader", "I/O error while retrieving bitmap from " + url, e);
        } catch (IllegalStateException e) {
            getRequest.abort();
            android.util.Log.w("ImageDownloader", "Incorrect URL: " + url);
        } catch (Exception e) {
            getRequest.abort();
            android.util.Log.w("ImageDownloader", "Error while retrieving bitmap from " + url, e);
        } finally {
            if (client instanceof AndroidHttpClient) {
                ((AndroidHttpClient) client).close();
            } else {
                client.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    private void addToCache(String url, Bitmap bitmap) {
        if (bitmap != null) {
            // The put happens under the map's own lock. Adding an eleventh entry moves the eldest
            // entry into softCache.
            synchronized (lruCache) {
                lruCache.put(url, bitmap);
            }
        }
    }

    private Bitmap getFromCache(String url) {
        synchronized (lruCache) {
            final Bitmap bitmap = (Bitmap) lruCache.get(url);
            // Putting the hit back keeps it as the most recent entry, so it is evicted last.
            if (bitmap != null) {
                // Maintain LRU order in cache map
                lruCache.remove(url);
                lruCache.put(url, bitmap);
                return bitmap;
            }
        }

        // The soft map is concurrent, so it is read outside the lock. A soft hit is returned
        // without being moved back into the recent map, and a cleared reference is removed.
        SoftReference refBitmap = (SoftReference) softCache.get(url);
        if (refBitmap != null) {
            Bitmap bitmap = (Bitmap) refBitmap.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                softCache.remove(url);
            }
        }

        return null;
    }

    public final void clearCache() {
        // softCache is static, so this also empties it for every other downloader.
        lruCache.clear();
        softCache.clear();
    }

    private void scheduleCacheClear() {
        // Removing first leaves at most one pending clear, due 10000 ms after the latest call.
        handler.removeCallbacks(cacheCleaner);
        handler.postDelayed(cacheCleaner, 10000L);
    }

    /**
     * The actual AsyncTask that will asynchronously download the image.
     */
    static class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Set in doInBackground and read by cancelStaleTask to tell whether this task fetches the
         * same URL.
         */
        String url;

        final ImageDownloader owner;

        /**
         * The reference is weak so a pending task does not keep its view alive; if the view has
         * been collected, it gets no bitmap.
         */
        private final WeakReference viewRef;

        public BitmapDownloaderTask(ImageDownloader owner, ImageView imageView) {
            this.owner = owner;
            this.viewRef = new WeakReference(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            url = params[0];
            return ImageDownloader.downloadBitmap(url, owner.mode);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // If this runs while the task is cancelled, the bitmap is discarded, so nothing is
            // cached.
            if (isCancelled()) {
                bitmap = null;
            }

            ImageDownloader.cacheBitmap(owner, url, bitmap);

            if (viewRef != null) {
                ImageView imageView = (ImageView) viewRef.get();
                BitmapDownloaderTask bitmapDownloaderTask = ImageDownloader.getDownloaderTask(imageView);
                // In CORRECT mode the bitmap is shown only if the view's placeholder still refers
                // to this task; the other modes set it unconditionally.
                if (imageView != null && ((this == bitmapDownloaderTask) || owner.mode != DownloadMode.CORRECT)) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
