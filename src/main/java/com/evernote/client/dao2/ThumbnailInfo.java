/*
 * Mutable holder for one thumbnail's type, bitmap, file path, note and resource ids, usn, and
 * pixel size.
 */
package com.evernote.client.dao2;

import android.graphics.Bitmap;

/**
 * Note Thumbnails
 */
public final class ThumbnailInfo {
	
	String type;
	Bitmap bitmap;
	String path;
	/**
	 * Here -1 means unset for every numeric field, and each has* method tests against it. A real
	 * value of -1 therefore reads as absent.
	 */
	long noteId = -1;
	long resourceId = -1;
	long usn = -1;
	int width = -1;
	int height = -1;

	@Override
	public final String toString() {
		// Only type, bitmap and path are printed; the ids, usn and dimensions are left out.
		return "ThumbnailInfo type=" + type + " bitmap=" + bitmap + " path=" + path;
	}
	
	// Getter and Setter
	public final boolean hasNoteId() {
		return (noteId != -1);
	}

	public final long getNoteId() {
		return noteId;
	}

	public final void setNoteId(long noteId) {
		this.noteId = noteId;
	}
	
	public final boolean hasUsn() {
		return (usn != -1);
	}

	public final long getUsn() {
		return usn;
	}

	public final void setUsn(long usn) {
		this.usn = usn;
	}

	public final boolean hasResourceId() {
		return (resourceId != -1);
	}

	public final long getResourceId() {
		return resourceId;
	}

	public final void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public final boolean hasWidth() {
		return (width != -1);
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final boolean hasHeight() {
		return (height != -1);
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	/**
	 * type uses null rather than -1 as its unset marker.
	 */
	public final boolean hasType() {
		return (type != null);
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}
}
