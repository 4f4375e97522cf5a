/*
 * Receives the result of a bitmap load: the decoded bitmap, or a failure.
 */
package com.evernote.sdk.bitmap;

import android.graphics.Bitmap;

public interface BitmapCallback {

	void onLoaded(Bitmap bitmap);
	
	void onFailure();
}
