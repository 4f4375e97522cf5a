/*
 * Receives the remote version once a newer configuration archive is extracted.
 */
package com.evernote.sdk.update;

public interface UpdateListener 
{
	
	public void onVersionChecked(int newVersion);
}
