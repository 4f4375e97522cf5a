package com.evernote.client.dao;

/**
 * Looks up content by key.
 */
public interface ContentLookup
{
	/**
	 * Gets the content key used to lookup an entity.
	 *
	 * @param object The entity
	 * @return The content key.
	 */
	public String getContentKey(Object object);

	/**
	 * Compares two local keys.
	 *
	 * @param s1 The string containing a key
	 * @param s2 The string containing a key
	 * @return The comparison result.
	 */
	public int compare(String s1, String s2);

	/**
	 * @param lso
	 */
	public void markDirty(Object lso);
}
