/*
 * Stores bitmaps as PNG files in a directory under the app cache and reads them back, with fileFor
 * mapping each key to a file name. cacheDir is static and null until init runs, so init must come
 * first. putBitmap copies the bitmap under a MemoryBudget reservation, compresses it and writes
 * it. loadBitmap reads the whole file and decodes it as RGB_565, retrying after out-of-memory
 * errors and deleting files that decode to nothing.
 */
package com.evernote.sdk.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.imaging.bitmap.util.MemoryBudget;
import com.imaging.bitmap.util.UrlHasher;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileImageCache {
	
	private static final String logTag = FileImageCache.class.getSimpleName();
	
	private static FileImageCache instance = null;
	private static byte[] buffer =  new byte[65536];
	private static String cacheDir ;
	private static Object lock = new Object();
	private static String stateDir;
	
	private Context appContext;
	private  char newline = '\n';
	private  CharSequence newlineText = String.valueOf(newline);
	private  char carriageReturn = '\r';

	private FileImageCache()
	{
	}
	
	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static synchronized FileImageCache getInstance()
	{
		if (instance == null)
		{
			synchronized (FileImageCache.class)
			{
				if (instance == null)
				{
					instance = new FileImageCache();
				}
			}
		}
		return instance;
	}
	
	public final void init(Context context)
	{			
		// Both directories sit under the context's cache dir. mkdirs leaves existing directories
		// as they are.
		cacheDir = context.getCacheDir() + "/filecache";
		appContext = context.getApplicationContext();
		new File(cacheDir).mkdirs();
		
	    stateDir = context.getCacheDir() + "/serializedstate";
		new File(stateDir).mkdirs();
	}
	
	private byte[] readBytes(Object keyObj)
	{
		String key = (String) keyObj;
		File file = fileFor(key);
		if (!file.exists())
		{
			return null;
		}		
		
		FileInputStream fis = null;
		byte[] res = null;
		try {
			fis = new FileInputStream(file);
			// readFully fills the whole array or throws. Any exception makes the result null, so
			// callers treat it as a miss.
			res = new byte[(int)file.length()];
			new DataInputStream(fis).readFully(res);
		} catch (Exception e) {
			Log.e(logTag, "unable to read file", e);
			res = null;
		} finally {			
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					;
				}
			}
		}
		
		return res;
	}
	
	public final Bitmap loadBitmap(Object keyObj)
	{
		try {
			byte[] data = readBytes(keyObj);
			if (data == null) {
				return null;
			}			
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel and drops alpha. inPurgeable lets older Android
			// versions reclaim the decoded pixels.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			
			int tries = 0;
			// Up to 10 attempts: an OutOfMemoryError waits 100 ms and tries again. An interrupt
			// during that sleep reaches the outer catch and returns null.
			while (tries < 10) {
				try {
					Bitmap res = BitmapFactory.decodeByteArray(data, 0, data.length, options);
					if (res == null || (res != null && (res.getHeight() <= 0 || res.getWidth() <= 0))) {
						// bad image,should remove from cache
						deleteFile(keyObj);
					} else {
						return res;
					}
				} catch (OutOfMemoryError e) {
					Thread.sleep(100);
				}
				tries += 1;
			}
		} catch (Exception e) {
			Log.e(logTag, "unable to read image from file", e);
		}
		return null;
	}
	
	private void deleteFile(Object keyObj)
	{
		String key = (String) keyObj;
		File file = fileFor(key);
		if(file.exists()) {
			file.delete();			
		}
	}
	
	public final void putBitmap(String key, Bitmap bitmap)
	{

		File file = fileFor(key);		
		if (bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		
		Bitmap copy = null;
		FileOutputStream fos = null;
		ByteArrayOutputStream ostream = null;
		
		// The reservation is the pixel buffer size, so 100 rows of 400 bytes reserve 40000. The
		// finally block releases the same amount on every path through the try.
		int bitSize = bitmap.getRowBytes()
				* bitmap.getHeight();
		
		try {
			MemoryBudget.reserve(bitSize);
			copy = bitmap.copy(bitmap.getConfig(), false);

			// A recycled source or a failed copy skips writing. finally still frees the copy and
			// releases the budget.
			if (bitmap.isRecycled()) {
				return;
			}

			if (copy == null) {
				return;
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			ostream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect. The whole image is encoded
			// in memory before a single write.
			copy.compress(Bitmap.CompressFormat.PNG, 0, ostream);
			fos.write(ostream.toByteArray());			
		} catch(IOException e) {
			// After a failure the cache directory is recreated and any partial file is removed, so
			// loadBitmap does not read a truncated PNG.
			Log.w(logTag, "failed to put image to second level cache: " + e.getMessage(), e);
			(new File(cacheDir)).mkdirs();
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			Log.w(logTag, "failed to put image to second level cache: " + e.getMessage(), e);
			if (file.exists()) {
				file.delete();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored)
				{ }
			}
			
			if (ostream != null) {
				try {
					ostream.close();
				} catch (IOException ignored)
				{ }
			}
			
			if (copy != null) {
				copy.recycle();
			}
			MemoryBudget.release(bitSize);
		}
	}
	
	/**
	 * Keys starting with http or /mnt are replaced by UrlHasher's hash. Other keys keep their
	 * text, so a/b becomes a(slash)b.
	 */
	private File fileFor(String key)
	{
		// hash the key if it is a URL or a /mnt path so that ':', '\' or '/' do not make the filename bad
		if (key.startsWith("http"))
		{
			key = UrlHasher.hash(key.getBytes());
		} else if (key.startsWith("/mnt")) {
			key = UrlHasher.hash(key.getBytes());
		}
		// make sure no slashes or newlines are in the filename itself
		return new File(cacheDir + "/" + key.replace("/", "(slash)").replace(newlineText, "(LF)"));
	}
	
	public final void remove(String key)
	{
		deleteFile(key);
	}

}
