/*
 * Extracts a zip archive into a target directory, creating directories as needed and skipping
 * entries whose path resolves outside it; any failure becomes an UnzipException.
 */
package com.evernote.sdk.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracting class
 */
public final class ZipExtractor 
{
	
	/**
	 * Extract zip archive to location
	 * 
	 * @param zipFileName file for extracting
	 * @param location location for extract
	 */
	public static void unzip(String zipFileName, String location) throws UnzipException 
	{
		FileInputStream is = null;
		ZipInputStream zis = null;
		try 
		{
			String filename;
			is = new FileInputStream(zipFileName);
			zis = new ZipInputStream(is);
			ZipEntry ze;
			int count;

			// createDir runs before the null check, so a null location fails in new File(null) and
			// surfaces as "unzip exception".
			createDir(location);

			if (location == null)
			{
				throw new UnzipException("location is empty");
			}
			if (!location.endsWith("/")) 
			{
				location += "/";
			}
			// The trailing separator keeps /data/patterns2/x from passing the prefix test for
			// /data/patterns; an entry named ../x resolves above the base and is skipped.
			String basePath = new File(location).getCanonicalPath() + File.separator;
			while ((ze = zis.getNextEntry()) != null) 
			{
				filename = ze.getName();
				// skip entries that would be written outside the target location
				if (!new File(location + filename).getCanonicalPath().startsWith(basePath))
				{
					continue;
				}
				if (ze.isDirectory()) 
				{
					createDir(location + filename);
					continue;
				}
				// Parent directories are made here because an archive need not list a directory
				// entry before its files.
				createDir(new File(location + filename).getParent());
				FileOutputStream fout = new FileOutputStream(location + filename);
				try
				{
					while ((count = zis.read()) != -1) 
					{
						fout.write(count);
					}
					zis.closeEntry();
				}
				finally
				{
					fout.close();
				}
			}
		} 
		catch (FileNotFoundException e) 
		{
			throw new UnzipException("Zip file was not found");
		} 
		catch (Exception e) 
		{
			throw new UnzipException("unzip exception");
		}
		finally
		{
			try
			{
				// Closing the ZipInputStream also closes the FileInputStream it wraps.
				if (zis != null)
				{
					zis.close();
				}
				else if (is != null)
				{
					is.close();
				}
			}
			catch (IOException e)
			{
			}
		}

	}
	
	private static void createDir(String dir) 
	{
		File d = new File(dir);
		if (!d.isDirectory()) 
		{
			d.mkdirs();
		}
	}
}
