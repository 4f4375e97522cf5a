/*
 * Static in-memory bitmap cache that keeps copies behind soft references, so the garbage collector
 * may clear them. bitmapsByKey maps keys to references and keysByRef maps them back. This lets
 * evictCleared drain the reference queue and drop entries whose bitmaps were collected; put runs
 * it first. Both get and put copy, so the stored bitmap itself is not handed out.
 */
package com.evernote.sdk.cache;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SoftImageCache {
	
	private static Map bitmapsByKey = new ConcurrentHashMap();
	private static Map keysByRef = new ConcurrentHashMap();
	private static ReferenceQueue refQueue = new ReferenceQueue();
	private static boolean cleaning = false;
	private static Object cleanLock = new Object();
	
	public static Bitmap get(String key)
	{
		SoftReference ref = (SoftReference)bitmapsByKey.get(key);
		if(ref != null)
		{
			Bitmap bitmap = (Bitmap)ref.get();
			if(bitmap != null && !bitmap.isRecycled())
			{
				return bitmap.copy(bitmap.getConfig(), false);
			} else
			{
				// A cleared or recycled entry is dropped from both maps when it is looked up.
				keysByRef.remove(ref);
				bitmapsByKey.remove(key);
			}
		}
		return null;
	}
	
	public static void put(String key, Bitmap bitmap)
	{
		evictCleared();
		if(bitmap != null)
		{
			int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
			// Only bitmaps under 256000 pixel bytes are cached: 200 rows of 1280 bytes make
			// exactly 256000 and are skipped.
			if(byteCount < 256000)
			{
				Bitmap bmp = bitmap.copy(bitmap.getConfig(), false);
				SoftReference ref = new SoftReference(bmp, refQueue);
				keysByRef.put(ref, key);
				// Replacing a key removes the old reference from keysByRef, so when it later
				// reaches the queue no key is found.
				SoftReference old = (SoftReference)bitmapsByKey.put(key, ref);
				if(old != null)
				{
					keysByRef.remove(old);
				}
			}
		}
	}
	
	private static void evictCleared()
	{
		SoftReference ref;
		// The cleaning flag lets a concurrent caller skip draining instead of waiting on the lock.
		if(!cleaning)
		{
			synchronized (cleanLock)
			{
				cleaning = true;
				for(ref = (SoftReference)refQueue.poll(); ref != null; ref = (SoftReference)refQueue.poll())
				{
					String key = (String)keysByRef.get(ref);
					if(key != null)
					{
						keysByRef.remove(ref);
						bitmapsByKey.remove(key);
					}
				}
				cleaning = false;
			}
		}
	}
	
	public static void remove(String key)
	{
		SoftReference ref = (SoftReference)bitmapsByKey.get(key);
		if(ref != null)
		{
			keysByRef.remove(ref);
		}
		bitmapsByKey.remove(key);
	}

}
