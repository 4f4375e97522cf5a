package com.evernote.client.dao;

import com.evernote.codec.ByteCodec;

/**
 * Thrown for a resource and its hash.
 */
public final class ResourceHashException extends Exception
{
	private long resourceId = 0;
	private byte[] hash = null;

	/**
	 * Creates a data source exception with a resource id and hash code.
	 * @param resourceId The resource id
	 * @param hash The hash
	 */
	public ResourceHashException(long resourceId, byte[] hash)
	{
		// A null hash is printed as the text "null" instead of being passed to ByteCodec.toHex;
		// the resource id is printed in decimal.
		super(String.format("Resource(%d) Hash(%s)", resourceId, (hash == null) ?
				"null" : ByteCodec.toHex(hash)));
		this.resourceId = resourceId;
		this.hash = hash;
	}
}
