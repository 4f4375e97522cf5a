/*
 * Decodes one image file with the size limits it was given, then hands the result to the callback
 * on whatever thread runs the task.
 */
package com.evernote.sdk.bitmap;

import android.graphics.Bitmap;

final class LoadTask implements Runnable {

	final BitmapLoader owner;
	final String path;
	final int maxWidth;
	final int maxHeight;
	final BitmapCallback callback;

	LoadTask(BitmapLoader owner, String path, int maxWidth, int maxHeight, BitmapCallback callback) {
		this.owner = owner;
		this.path = path;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.callback = callback;
	}

	@Override
	public final void run() {	
		Bitmap bitmap = BitmapLoader.decodeBitmap(path, maxWidth, maxHeight);
		// decodeBitmap returns null both on a failed decode and on running out of memory.
		if (bitmap == null) {
			callback.onFailure();
		} else {
			callback.onLoaded(bitmap);
		}
	}
}
