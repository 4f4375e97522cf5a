/*
 * Loads a merged profile's photo, writes it to a new PNG profile-picture file and, on success,
 * hands the file path to the UI thread through PhotoAddRunnable.
 */
package com.evernote.hello.ui.encounter;

import android.graphics.Bitmap;

import com.evernote.hello.contact2.MergedProfile;
import com.evernote.sdk.util.BitmapUtils;

import java.io.File;

final class BitmapSaveRunnable implements Runnable {
    final EncounterFragment fragment;
	final MergedProfile photo;
	final boolean showOnFailure;
	BitmapSaveRunnable(EncounterFragment encounterFragment, MergedProfile mergedProfile, boolean saveFailure)
	{
		this.fragment = encounterFragment;
		this.photo = mergedProfile;
		this.showOnFailure = saveFailure;
	}

	@Override
	public final void run() {
		// Cleared only after the PNG is written, so a null bitmap and a failed write count alike
		// as failure.
		boolean failed = true;
		Bitmap bitmap = photo.getPhoto().loadBitmap();
		if (bitmap != null){
			File photoFile = BitmapUtils.createProfilePicFile();
			if (BitmapUtils.savePngToFile(bitmap, photoFile)){
				failed = false;
				final String path = photoFile.getAbsolutePath();
				// PhotoAddRunnable changes views, so it is posted to the activity's UI thread
				// rather than run here.
				fragment.activity.runOnUiThread(new PhotoAddRunnable(this,path));
			}
		}
		if (failed){
			// On failure the profile is refreshed only when the caller asked for it; otherwise
			// nothing happens.
			if (showOnFailure) {
				fragment.notifyProfileChanged();
			}
		}
	}
}
