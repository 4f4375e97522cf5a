/*
 * A resource that also carries a guid, a name, a second note id, an encounter id and file paths
 * for a picture and its thumbnail. Both ids start at -1 and guid and name at null; the paths stay
 * null until set.
 */
package com.evernote.hello.contact;

import com.evernote.client.dao2.ClientResource;

public final class NoteRef extends ClientResource
{
	public NoteRef()
	{
		super();
        clearGuid();
        clearName();
        clearNoteId2();
	}

	/**
	 * Protected on a final class, so only this package can set it, while the getter is public.
	 */
	protected final void setNoteId2(long param)
	{
		this.noteId2 = param;
	}

	private void clearNoteId2()
	{
		this.noteId2 = -1;
	}

	public final void setGuid(String param)
	{
		this.guid = param;
	}

	private void clearGuid()
	{
		this.guid = null;
	}

	public final void setName(String param)
	{
		this.name = param;
	}

	private void clearName()
	{
		this.name = null;
	}

	public final long getNoteId2()
	{
		return this.noteId2;
	}

	public final String getGuid()
	{
		return this.guid;
	}

	public final String getName()
	{
		return this.name;
	}

	public final String getPath()
	{
		return this.path;
	}

	public final void setPath(String param)
	{
		this.path = param;
	}

	/** A scaled copy of the picture at getPath, for lists. */
	public final String getThumbnailPath()
	{
		return this.thumbnailPath;
	}
	public final void setThumbnailPath(String param)
	{
		this.thumbnailPath = param;
	}
	public final long getEncounterId()
	{
		return this.encounterId;
	}

	public final void setEncounterId(long param)
	{
		this.encounterId = param;
	}

	private String path;
	private String thumbnailPath;
	/**
	 * Set here rather than in the constructor; -1 means no encounter.
	 */
	private long encounterId = -1;
	private String guid;
	private String name;
	private long noteId2;
}
