package com.evernote.client.dao;

/**
 * Notified when a supported prefix has no DAO yet.
 */
public interface PrefixHandler
{
	/**
	 * @param notebookPrefixIn
	 */
	public void onPrefixRequested(String notebookPrefixIn);
}
