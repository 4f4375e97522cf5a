/*
 * A translucent surface drawn above the swiper's content. The scrolling code sets its offset, and
 * a SurfaceDrawThread reads it. That thread starts on surfaceCreated and is stopped and dropped on
 * surfaceDestroyed, so it runs only while the surface exists.
 */
package com.evernote.hello.ui.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class SwiperSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * containing swiper
     */
    final SmoothSwiper swiper;

    /**
     * backing store
     */
    SurfaceHolder holder;

    /**
     * the drawing thread
     */
    private SurfaceDrawThread drawThread;

    /**
     * the current position of the swiper
     */
    int offset;

    public SwiperSurfaceView(SmoothSwiper swiper, Context context) {
        super(context, null, 0);
        this.swiper = swiper;
        initHolder();
        // deliver this over the content view.
        setZOrderOnTop(true);
    }

    /**
     * set up this surfaceview
     */
    private void initHolder() {
        holder = getHolder();
        holder.addCallback(this);
        // TRANSLUCENT lets the areas the draw thread clears show the content beneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public final void setOffset(int offset) {
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        startDrawThread();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // stopThread joins, so unless it is interrupted this returns only after the draw loop has
        // stopped touching the surface.
        stopDrawThread();
    }

    private void startDrawThread() {
        if (drawThread == null) {
            drawThread = new SurfaceDrawThread(this);
        }
        if (!drawThread.isAlive()) {
            drawThread.start();
        }
    }

    private void stopDrawThread() {
        if (drawThread != null) {
            drawThread.stopThread();
            // Dropped because a Thread can be started only once; the next surfaceCreated builds a
            // new one.
            drawThread = null;
        }
    }

}
