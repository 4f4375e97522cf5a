package com.evernote.sdk.update;

import com.evernote.sdk.ui.helper.AppUtils;

final class VersionCheckTask implements Runnable 
{
	final ConfUpdater owner;
	final int version;
	final UpdateListener listener;

	VersionCheckTask(ConfUpdater owner, int version, UpdateListener listener) 
	{
		this.owner = owner;
		this.version = version;
		this.listener = listener;
	}

	@Override
	public final void run() 
	{
		// The download site is the host that the setting hello.conf.url names.
		String patternUrl = System.getProperty("hello.conf.url", "https://conf.example")
				+ "/about/download/iphone/PeopleLocalizations/android/name_pattern/";
		try 
		{
			String versionStr = owner.downloadString(patternUrl + "version");
			int remoteVersion = Integer.parseInt(versionStr);
			if (remoteVersion == version) 
			{
				// already up to date
			} 
			else if (remoteVersion < version) 
			{
				// a remote version lower than the current one is ignored
			} 
			else 
			{
				try 
				{
					String appDir = AppUtils.getExternalAppDirectory();
					if (appDir != null) 
					{
						String confsDir = appDir + "/name_conf/";
						owner.ensureDirectory(confsDir);

						String archivePath = confsDir + "latest.zip";
						owner.downloadFile(patternUrl + "latest.zip", archivePath);

						try
						{
							ZipExtractor.unzip(archivePath, appDir + "/patterns");
						} 
						catch (UnzipException e) 
						{
							// the new version is not recorded, so a later check retries
							return;
						}
						if (listener != null) 
						{
							listener.onVersionChecked(remoteVersion);
						}
					}
				} catch (ConfException e) 
				{
					// download failed; the stored version is left unchanged
				}
			}
		} 
		catch (ConfException e) 
		{
			// the remote version could not be fetched
		} 
		catch (NumberFormatException e) 
		{
			// the remote version could not be parsed
		}
	}
}
