/*
 * Runs a render loop that redraws the swiper's pages onto a translucent surface. On each pass it
 * takes the swiper's page lock without waiting and clears the canvas. It then draws the current
 * page, plus the left or right neighbour when the view offset exposes it, and posts the canvas.
 * The loop runs until stopThread sets the flag, and stopThread then joins this thread.
 */
package com.evernote.hello.ui.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

/**
 * draws the page bitmaps onto the surfaceview
 * 
 *
 */
final class SurfaceDrawThread extends Thread {
    /**
     * containing view
     */
    final SwiperSurfaceView surfaceView;

    /**
     * set to end the drawing loop
     */
    private volatile boolean running;

    /**
     * desc. how to draw the bitmap
     */
    private Paint paint;

    SurfaceDrawThread(SwiperSurfaceView surfaceView) {
        super();
        this.surfaceView = surfaceView;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
    }

    @Override
    public final void run() {
        final SurfaceHolder holder = surfaceView.holder;
        while (!running) {
            // tryLock skips the pass instead of blocking, so drawing never waits on whoever holds
            // pageLock.
            if (surfaceView.swiper.pageLock.tryLock()) {
                Canvas canvas = holder.lockCanvas();
                // lockCanvas can return null when the surface is not available. Then nothing is
                // drawn or posted, but the page lock is still released below.
                if (canvas != null) {
                    // Clears to transparent because the surface sits on top of the content in a
                    // translucent format; without this, earlier frames would remain visible.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    drawFrame(canvas);
                }
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
                surfaceView.swiper.pageLock.unlock();
            }
        }
    }

    private void drawFrame(Canvas canvas) {
        // Shifts everything left by offset. Offset 100 moves the center page 100 px left and
        // brings the right page, placed at x = view width, 100 px into view.
        canvas.translate(-surfaceView.offset, 0);

        // The left page is drawn only for a negative offset, one view width left of the center
        // page.
        if (surfaceView.swiper.leftBitmap != null && surfaceView.swiper.leftBitmap.bitmap != null
                && !surfaceView.swiper.leftBitmap.bitmap.isRecycled() && surfaceView.offset < 0) {

            // left
            surfaceView.swiper.tempRect.left = -surfaceView.getWidth();
            surfaceView.swiper.tempRect.top = 0;
            // The destination size is the bitmap size times its scale, so a 240x400 bitmap with
            // scale 2 fills 480x800. tempRect is reused for all three pages.
            surfaceView.swiper.tempRect.right = surfaceView.swiper.tempRect.left
                    + (surfaceView.swiper.leftBitmap.bitmap.getWidth() * surfaceView.swiper.leftBitmap.scale);
            surfaceView.swiper.tempRect.bottom = surfaceView.swiper.tempRect.top
                    + (surfaceView.swiper.leftBitmap.bitmap.getHeight() * surfaceView.swiper.leftBitmap.scale);

            canvas.drawBitmap(surfaceView.swiper.leftBitmap.bitmap, null, surfaceView.swiper.tempRect, paint);
        }

        if (surfaceView.swiper.currentBitmap != null && surfaceView.swiper.currentBitmap.bitmap != null
                && !surfaceView.swiper.currentBitmap.bitmap.isRecycled()) {

            // center
            surfaceView.swiper.tempRect.left = 0;
            surfaceView.swiper.tempRect.top = 0;
            surfaceView.swiper.tempRect.right = surfaceView.swiper.tempRect.left
                    + (surfaceView.swiper.currentBitmap.bitmap.getWidth() * surfaceView.swiper.currentBitmap.scale);
            surfaceView.swiper.tempRect.bottom = surfaceView.swiper.tempRect.top
                    + (surfaceView.swiper.currentBitmap.bitmap.getHeight() * surfaceView.swiper.currentBitmap.scale);

            canvas.drawBitmap(surfaceView.swiper.currentBitmap.bitmap, null, surfaceView.swiper.tempRect, paint);
        }

        if (surfaceView.swiper.rightBitmap != null && surfaceView.swiper.rightBitmap.bitmap != null
                && !surfaceView.swiper.rightBitmap.bitmap.isRecycled() && surfaceView.offset > 0) {

            // right
            surfaceView.swiper.tempRect.left = surfaceView.getWidth();
            surfaceView.swiper.tempRect.top = 0;
            surfaceView.swiper.tempRect.right = surfaceView.swiper.tempRect.left
                    + (surfaceView.swiper.rightBitmap.bitmap.getWidth() * surfaceView.swiper.rightBitmap.scale);
            surfaceView.swiper.tempRect.bottom = surfaceView.swiper.tempRect.top
                    + (surfaceView.swiper.rightBitmap.bitmap.getHeight() * surfaceView.swiper.rightBitmap.scale);

            canvas.drawBitmap(surfaceView.swiper.rightBitmap.bitmap, null, surfaceView.swiper.tempRect, paint);
        }
    }

    public final void stopThread() {
        // Sets the flag that the run loop checks, then join waits for the loop to exit. An
        // interrupt while waiting returns without waiting further.
        running = true;
        try {
            join();
        } catch (InterruptedException e) {
        }
    }
}
