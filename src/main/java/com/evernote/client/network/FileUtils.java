/*
 * Copies a file's bytes to another file and deletes directory trees. copyFile opens the source and
 * hands it to copyStream, which overwrites the destination, syncs and closes both streams, and
 * returns the byte count or -1 on failure. deleteRecursive removes children depth-first before
 * their parent.
 */
package com.evernote.client.network;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	public static void deleteRecursive(File f, boolean deleteTopLevel) {
		if (f.isDirectory()) {
			for (File child : f.listFiles()) {
				// Children are deleted with deleteTopLevel true so each directory is empty before
				// its own delete; passing false at the top empties f but keeps it.
				deleteRecursive(child, true);
			}
		}
		if (deleteTopLevel)
			if (!f.delete()) {
				// propagate rethrows the checked FileNotFoundException without this method
				// declaring it.
				throw ExceptionUtils.propagate(new FileNotFoundException("During delete: " + f));
			}
	}

	private static long copyStream(InputStream src, File destFile) {
		long totalLength = -1;

		int byteCount;
		FileOutputStream os = null;

		try {
			byte[] buf = new byte[1024];
			Log.i("FileUtils", "Copying to " + destFile);
			if (!destFile.exists()) {
				destFile.createNewFile();
			}

			os = new FileOutputStream(destFile, false);
			totalLength = 0;
			// read returns -1 only at end of stream; zero-byte reads are skipped.
			while ((byteCount = src.read(buf)) >= 0) {
				if (byteCount > 0) {
					totalLength += byteCount;
					os.write(buf, 0, byteCount);
				}
			}
			os.flush();
			Log.i("FileUtils", "Copied totalLength=" + totalLength);
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile error", e);
			totalLength = -1;
		} finally {
			try {
				if (os != null) {
					try {
						// sync forces the written bytes to the device; the inner finally still
						// closes the stream if sync throws.
						os.getFD().sync();
					} finally {
						os.close();
					}
				}
			} catch (IOException e) {
				Log.e("FileUtils", "copyFile error", e);
				// Any failure while writing, syncing or closing reports -1 rather than a partial
				// count.
				totalLength = -1;
			}
			try {
				if (src != null) {
					src.close();
				}
			} catch (IOException ioe) {
				// ignore
			}
		}

		return totalLength;
	}

	public static long copyFile(File srcFile, File destFile) {
		long totalLength = -1;

		try {
			Log.i("FileUtils", "Copy " + srcFile + " of length " + srcFile.length() + " to " + destFile);
			totalLength = copyStream(new FileInputStream(srcFile), destFile);
		} catch (IOException e) {
			Log.e("FileUtils", "copyFile error", e);
		}

		return totalLength;
	}

}
