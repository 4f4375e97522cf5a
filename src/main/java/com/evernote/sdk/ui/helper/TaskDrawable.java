package com.evernote.sdk.ui.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * A fake Drawable that will be attached to the imageView while the download is
 * in progress. Contains a reference to the actual download task, so that a
 * download task can be stopped if a new binding is required, and makes sure
 * that only the last started download process can bind its result, independently
 * of the download finish order.
 */
final class TaskDrawable extends ColorDrawable {
    /**
     * The task is held weakly so the drawable does not keep a finished task alive. getTask() then
     * returns null.
     */
    private final WeakReference taskRef;

    public TaskDrawable(ImageDownloader.BitmapDownloaderTask task) {
        // The view shows solid black while the download runs.
        super(Color.BLACK); // imageView to black
        taskRef = new WeakReference(task);
    }

    /**
     * @return the downloading task associated with this drawable attached to
     *         imageView
     */
    public final ImageDownloader.BitmapDownloaderTask getTask() {
        return (ImageDownloader.BitmapDownloaderTask) taskRef.get();
    }
}
