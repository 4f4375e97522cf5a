package com.evernote.hello.ui.widgets;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.evernote.sdk.bitmap.BitmapLoader;

import java.util.List;

/**
 * a drawable that transitions between a set of bitmaps
 * 
 *
 */
public class SlideshowDrawable extends Drawable {
    /**
     * Runs a background thread that loads each image and fades it over the previous one. Drawing
     * and recycling are guarded by currentLock and nextLock.
     */
    final static String TAG = SlideshowDrawable.class.getSimpleName();

    /**
     * Copied from images.size() in setImages. A null list sets it to 0.
     */
    int frameCount;

    int currentIndex;
    /**
     * Milliseconds between images, before nextInterval adjusts it.
     */
    private int interval = 8000;
    private boolean randomInterval;
    boolean running;
    boolean paused;

    private List images = null;

    /**
     * the bitmap that is currently being displayed
     */
    Bitmap currentBitmap = null;

    /**
     * the bitmap to transition to
     */
    Bitmap nextBitmap = null;

    private Paint currentPaint;
    private Paint nextPaint;
    private Paint backgroundPaint;

    private final int requestWidth;
    private final int requestHeight;

    /**
     * new Handler() binds to the looper of the constructing thread, so invalidations from
     * invalidateLater run on that thread.
     */
    private Handler handler = new Handler();
    private Thread thread;
    private Rect bounds = super.getBounds();

    private boolean firstFrame = true;

    // sync objects
    Object currentLock = new Object();

    Object nextLock = new Object();

    /**
     * images to show
     * 
     * @param imgs
     *            list of image locators
     */
    public void setImages(List imgs) {
        this.images = imgs;
        if (this.images != null) {
            frameCount = images.size();
        } else {
            frameCount = 0;
        }
    }

    public List getImages() {
        return images;
    }

    /**
     * begin the slideshow
     */
    public void start() {
        // Does nothing while paused or already running. A new loop thread is created only when
        // none is alive.
        if (paused) {
            return;
        }

        if (running) {
            return; // already running
        }
        running = true;

        if (thread == null || !thread.isAlive()) {
            thread = new Thread(new SlideshowRunnable(this));
            thread.start();
        }
    }

    long nextInterval() {
        // With interval 8000 the fixed delay is 7000 ms. A random draw of 0.1 gives 1600 - 1000 =
        // 600, which is raised to the 2000 ms floor.
        long delay = randomInterval ? (int) ((2 * interval) * Math.random()) : interval;
        delay -= 1000; // remove a second to account for transition
        return (delay < 2000) ? 2000 : delay; // never be crazy fast
    }

    void fadeBetween() {
        long startTime = System.currentTimeMillis();
        // The first image appears almost at once (100 ms). Later fades take 1000 ms, the second
        // that nextInterval subtracts.
        long fadeTime = firstFrame ? 100 : 1000;
        firstFrame = false;
        while (!Thread.currentThread().isInterrupted()) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed > fadeTime) {
                // unfading bitmap becomes current
                Bitmap oldBitmap = currentBitmap;
                currentBitmap = nextBitmap;

                // reclaim old bitmap
                if (oldBitmap != null) {
                    // Recycling under currentLock waits for any draw that is using the old bitmap;
                    // draw skips recycled bitmaps.
                    synchronized (currentLock) {
                        oldBitmap.recycle();
                    }
                }

                synchronized (nextLock) {
                    nextBitmap = null;
                }
                currentPaint.setAlpha(255);
                nextPaint.setAlpha(0);
                break;

            } else {
                // Halfway through a 1000 ms fade, elapsed 500 gives next alpha 127 and current
                // alpha 128, so the two always sum to 255.
                int alpha = (int) (((double) elapsed / fadeTime) * 255d);
                nextPaint.setAlpha(alpha);
                currentPaint.setAlpha(255 - alpha);
                invalidateLater();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the flag so the while condition ends the fade instead of looping
                    // on.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    public void stop() {
        this.running = false;
    }

    public SlideshowDrawable() {
        this(0, 0);
    }

    /**
     * @param w
     *            requested image width
     * @param h
     *            requested image height
     */
    private SlideshowDrawable(int w, int h) {
        requestWidth = w;
        requestHeight = h;
        initPaints();
    }

    private void initPaints() {

        currentPaint = new Paint();
        currentPaint.setAlpha(255);

        nextPaint = new Paint();
        nextPaint.setAlpha(0);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xffffffff);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    final void loadImage(int index, ReadyListener readyCallback) {

        // An index at or beyond frameCount loads nothing, so the ready callback never fires and no
        // fade happens.
        if (index < frameCount) {
            BitmapLoader loader = new BitmapLoader();

            loader.load((String) (images.get(currentIndex)), requestHeight, requestWidth, new AvatarLoadCallback(this,
                    readyCallback));

        }
    }

    void advanceIndex() {
        // With a single frame the index stays at 0.
        if (frameCount > 1) {
            currentIndex++;

            if (currentIndex >= frameCount) {
                currentIndex = 0;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {

        // The next bitmap is drawn first and the current one on top, using their complementary
        // fade alphas.
        synchronized (nextLock) {
            if (nextBitmap != null && !nextBitmap.isRecycled()) {
                if (canvas != null) {
                    canvas.drawBitmap(nextBitmap, null, bounds, nextPaint);
                }
            }
        }

        synchronized (currentLock) {
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                if (canvas != null) {
                    canvas.drawBitmap(currentBitmap, null, bounds, currentPaint);
                }
            }
        }
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    void invalidateLater() {
        // Can be called from any thread; the post runs on the handler's thread.
        handler.post(new DrawableInvalidator(this));
    }

}
