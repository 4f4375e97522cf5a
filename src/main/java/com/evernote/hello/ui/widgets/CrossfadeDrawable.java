/*
 * Cycles through a list of image URLs, crossfading each newly loaded bitmap over the shown one.
 * requestLoad asks the ImageLoader for the next URL, and onBitmapLoaded stores the result and
 * sends message 1 to handler4. Its callback runs initPaints, which starts a CrossfadeRunnable on
 * the executor or, for a single image, swaps the bitmap in directly. When a fade ends while active
 * is set, message 2 follows 5 seconds later and start loads the next URL.
 */
package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;

import com.evernote.sdk.cache.BitmapCallback;
import com.evernote.sdk.cache.ImageLoader;
import com.evernote.sdk.cache.LoadRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class CrossfadeDrawable extends SlideshowDrawable implements BitmapCallback {
    private static final String TAG = CrossfadeDrawable.class.getSimpleName();
    /**
     * Lets requestLoad load at any time and makes each finished fade schedule the next image; stop
     * clears it and nextDelay sets it again.
     */
    boolean active;
    Bitmap currentBitmap2 = null;
    Paint currentPaint2;
    /**
     * Bound to the looper of the constructing thread, so its messages and posted invalidations run
     * on that thread.
     */
    Handler handler4 = new Handler(new CrossfadeMessageHandler(this));
    Bitmap nextBitmap2 = null;
    Object nextLock2;
    Paint nextPaint2;
    private Paint backgroundPaint2;
    /**
     * -1 so the first nextImageUrl call picks index 0.
     */
    private int currentIndex2 = -1;
    private Rect bounds2;
    private Object currentLock2;
    /**
     * True until the first initPaints; it allows that first load even when inactive and selects
     * the 100 ms fade.
     */
    private boolean initialLoad = true;
    private List imageUrls = null;
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future pendingTask;
    private ImageLoader loader;
    /**
     * Set by requestLoad only for lists of two or more images; it forces a load and the 1000 ms
     * fade.
     */
    private boolean refreshRequested = false;
    private final int height;
    private final int width;

    public CrossfadeDrawable(ImageLoader imageLoader, int width, int height, boolean active) {
        this.height = height;
        this.width = width;
        loader = imageLoader;
        this.active = active;
        bounds2 = super.getBounds();
        currentLock2 = new Object();
        nextLock2 = new Object();
        createPaints();
    }

    @Override
    public final void setImages(List list) {
        imageUrls = list;
        currentIndex2 = -1;
    }

    @Override
    public final List getImages() {
        return imageUrls;
    }

    @Override
    public final void start() {
        requestLoad(false);
    }

    public final void requestLoad(boolean refresh) {
        if (imageUrls != null) {
            // With one image the flag is left as it is, so after the first load, requestLoad(true)
            // on a one-item list loads nothing unless active is set.
            if (imageUrls.size() > 1) {
                refreshRequested = refresh;
            }
            if (refreshRequested || initialLoad || active) {
                loader.submit(loader.createRequest(nextImageUrl(), width, height, null, this));
            }
        }
    }

    final void initPaints() {
        if (refreshRequested || initialLoad || active) {
            // the very first image fades in quickly, later ones slowly
            int i;
            if (!initialLoad || refreshRequested) {
                i = 1000;
            } else {
                i = 100;
            }
            initialLoad = false;
            refreshRequested = false;
            // Interrupting a running fade ends its loop, so the new fade, queued on the same
            // single thread, can start.
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
            // A null list takes the fade path; only lists of zero or one image swap directly.
            if (imageUrls == null || imageUrls.size() >= 2) {
                // A shut-down executor rejects new tasks, so a new one is created after stop.
                if (executor.isShutdown()) {
                    executor = Executors.newSingleThreadExecutor();
                }
                pendingTask = executor.submit(new CrossfadeRunnable(this, i));
                return;
            }
            // a single image is shown directly without a fade
            stop();
            synchronized (currentLock2) {
                currentBitmap2 = nextBitmap2;
                currentPaint2.setAlpha(255);
            }
            synchronized (nextLock2) {
                nextBitmap2 = null;
                nextPaint2.setAlpha(0);
            }
            scheduleInvalidate();
        }
    }

    @Override
    public final void stop() {
        active = false;
        if (handler4 != null) {
            handler4.removeMessages(2);
        }
        executor.shutdown();
    }

    public final void nextDelay() {
        active = true;
    }

    private void createPaints() {
        currentPaint2 = new Paint();
        currentPaint2.setAlpha(255);
        currentPaint2.setAntiAlias(true);
        currentPaint2.setDither(true);
        currentPaint2.setFilterBitmap(true);
        nextPaint2 = new Paint();
        nextPaint2.setAlpha(0);
        nextPaint2.setAntiAlias(true);
        nextPaint2.setDither(true);
        nextPaint2.setFilterBitmap(true);
        backgroundPaint2 = new Paint();
        backgroundPaint2.setColor(-1);
        backgroundPaint2.setStyle(Paint.Style.FILL);
    }

    /**
     * Cycles through the list: with three URLs the index goes 0, 1, 2, 0. A null or empty list
     * returns null and leaves the index unchanged.
     */
    private String nextImageUrl() {
        String str = null;
        if (!(imageUrls == null || imageUrls.isEmpty())) {
            currentIndex2++;
            if (currentIndex2 >= imageUrls.size()) {
                currentIndex2 = 0;
            }
            str = (String) imageUrls.get(currentIndex2);
        }
        return str;
    }

    /**
     * Prefers the current bitmap and falls back to the next one; returns a new immutable copy, or
     * null when neither is usable.
     */
    public final Bitmap copyBitmap() {
        synchronized (currentLock2) {
            if (!(currentBitmap2 == null || currentBitmap2.isRecycled())) {
                return currentBitmap2.copy(currentBitmap2.getConfig(), false);
            }
        }
        Bitmap bitmap = null;
        synchronized (nextLock2) {
            if (nextBitmap2 != null && !nextBitmap2.isRecycled()) {
                bitmap = nextBitmap2.copy(nextBitmap2.getConfig(), false);
            }
        }
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (nextLock2) {
            if (!(nextBitmap2 == null || nextBitmap2.isRecycled() || canvas == null)) {
                canvas.drawBitmap(nextBitmap2, null, bounds2, nextPaint2);
            }
        }
        synchronized (currentLock2) {
            if (currentBitmap2 != null && !currentBitmap2.isRecycled() && canvas != null) {
                canvas.drawBitmap(currentBitmap2, null, bounds2, currentPaint2);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    final void scheduleInvalidate() {
        handler4.post(new CrossfadeInvalidator(this));
    }

    @Override
    public final void onBitmapLoaded(LoadRequest loadRequest) {
        Bitmap bitmap = loadRequest.getBitmap();
        if (bitmap != null) {
            nextBitmap2 = bitmap;
            handler4.sendEmptyMessage(1);
        }
    }
}
