package com.evernote.sdk.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evernote.hello.PeopleApp;
import com.evernote.sdk.util.BitmapUtils;
import com.evernote.sdk.util.StringUtils;

import java.util.concurrent.RejectedExecutionException;

public class BitmapLoader {

	private static final String TAG = BitmapLoader.class.getSimpleName();
	
	/**
     * Loads the bitmap at the given path in the background and reports it to the callback.
     * If maxWidth or maxHeight is not positive, the bitmap is decoded at full size.
     * @param maxWidth
     * @param maxHeight
     */
	public final void load(String path, int maxWidth, int maxHeight, BitmapCallback callback) {
		loadInBackground(path, maxWidth, maxHeight, callback);
	}
	
	private void loadInBackground(String path, int maxWidth, int maxHeight, BitmapCallback callback) {
		// A blank path fails at once on the caller's thread and never reaches the executor.
		if(StringUtils.isBlank(path)) {
			callback.onFailure();	
		} else {
			try {
				PeopleApp.getExecutor().execute(new LoadTask(this, path, maxWidth, maxHeight, callback));
			} catch (RejectedExecutionException e) {
				callback.onFailure();
			} catch (OutOfMemoryError e) {
				return;
			}
		}
	}

	/**
	 * Returns null when decoding fails or memory runs out, so null is the only failure signal
	 * callers get.
	 */
	static Bitmap decodeBitmap(String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		try {
			// Both limits must be positive to scale; a zero or negative limit in either means full
			// size.
			if (maxWidth > 0 && maxHeight > 0) {
				bitmap = BitmapUtils.loadScaledBitmap(path, maxHeight, maxWidth);
			} else {
				bitmap = BitmapFactory.decodeFile(path);
			}
		} catch (OutOfMemoryError e) {
			return null;
		}
		return bitmap;
	}
}
