/*
 * Reports free and total bytes of the internal data partition and of external storage, each
 * computed with StatFs as block size times a block count. Also turns a byte count into a short
 * string with a unit name. The external-storage methods return -1 when the storage is not mounted
 * or when any exception is thrown while querying it.
 */
package com.evernote.sdk.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.Formatter;

public final class StorageUtils {
	final static String[] UNIT_NAMES = new String[]{"bytes", "KB", "MB", "GB", "TB"};

	@SuppressWarnings("deprecation")
	private static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static long getDataAvailableBytes() {
		StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		// Holding the block size in a long makes the product 64-bit, so large partitions do not
		// overflow int arithmetic.
		long blockSize = stats.getBlockSize();
		long availableBlocks = stats.getAvailableBlocks();
		return blockSize * availableBlocks;
	}
	
	public static long getDataTotalBytes() {
		StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stats.getBlockSize();
		long blockCount = stats.getBlockCount();
		return blockSize * blockCount;
	}
	
	public static long getExternalAvailableBytes() {
		// -1 stays as the result when storage is unmounted or StatFs fails.
		long availableBytes = -1;
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stats = new StatFs(path.getPath());
				long blockSize = stats.getBlockSize();
				long availableBlocks = stats.getAvailableBlocks();
				availableBytes = blockSize * availableBlocks;
			}
		}
		catch (Exception exception) {
		}
		return availableBytes;
	}
	
	public static long getExternalTotalBytes() {
		long totalBytes = -1;
		try {
			if (isExternalStorageMounted()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stats = new StatFs(path.getPath());
				long blockSize = stats.getBlockSize();
				long blockCount = stats.getBlockCount();
				totalBytes = blockSize * blockCount;
			}
		}
		catch (Exception exception) {
		}
		return totalBytes;
	}
	
	public static String formatSize(long size) {
		String unitName = UNIT_NAMES[0];
		// Divides by 1024 until the value drops below 1024, with integer truncation; for example
		// 5,000,000 becomes 4882 and then 4, giving "4 MB". %,d adds grouping separators for the
		// default locale.
		for (String s : UNIT_NAMES) {
			unitName = s;
			if (size < 1024) {
				break;
			}
			else {
				size /= 1024;
			}
		}
		return new Formatter().format("%,d %s", size, unitName).toString();
	}

}
