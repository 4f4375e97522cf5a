/*
 * Runs on the UI thread after BitmapSaveRunnable saves a photo. It makes the saved file the only
 * pending avatar, shows it, hides the retake-photo controls and notifies the fragment that the
 * profile changed.
 */
package com.evernote.hello.ui.encounter;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

final class PhotoAddRunnable implements Runnable {
    final BitmapSaveRunnable owner;
	final String path;

	PhotoAddRunnable(BitmapSaveRunnable saveParent, String path)
	{
		this.owner = saveParent;
		this.path = path;
	}

	@Override
	public final void run() {
		owner.fragment.pendingAvatars.clear();
		owner.fragment.pendingAvatars.add(path);
		// updateAvatars receives a new one-item list rather than pendingAvatars itself.
		owner.fragment.updateAvatars(new ArrayList(Arrays.asList(new String[]{path})));
		owner.fragment.headerRetakePhoto.setVisibility(View.GONE);
		owner.fragment.retakePhotoView.setVisibility(View.GONE);
		owner.fragment.notifyProfileChanged();
	}
}
