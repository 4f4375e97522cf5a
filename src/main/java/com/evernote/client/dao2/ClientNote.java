/*
 * Extends the server note entity with client-side fields: a status code, a dirty-state reference,
 * local note and notebook ids, a set of local tag ids and a few attribute strings. Numeric fields
 * use -1 as the unset marker, and the has* methods test for it, while object fields use null. The
 * constructors and reset() put the client fields into that unset form before callers fill them.
 * toString prints only the client fields that are set, followed by the server entity's own text.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.Note;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A note from the server augmented with client-side attributes.
 *
 */
public class ClientNote extends Note {
	/**
	 * Client status for the note; -1 when unset.
	 */
	protected int clientStatus;

	/**
	 * Dirty state of the note, or null when unset.
	 */
	protected DirtyState reference;

	/**
	 * Local identifier; -1 when unset.
	 */
	protected long localId;

	/**
	 * Local notebook identifier; -1 when unset.
	 */
	protected long notebookId;

	protected String author;

	protected String source;

	protected String sourceUrl;

	protected String city;

	protected String state;

	protected String country;

	protected String noteShareKey;

	/**
	 * Local tag identifiers, or null when unset.
	 */
	Set tagIds;

	/**
	 * Starts every client field in its unset form, so the has* checks report false until a setter
	 * runs.
	 */
	public ClientNote() {
		super();
		resetClientStatus();
		clearNotebookId();
		clearReference();
		clearLocalId();
		clearTagIds();
        clearAuthor();
        clearSource();
	}

	/**
	 * Copies the server note and takes over its dirty state and notebook id. The tag id set stays
	 * null here, so tags are added afterwards.
	 */
	public ClientNote(Note other, DirtyState otherDirty, long notebookId) {
		super(other);
		setReference(otherDirty);
		setNotebookId(notebookId);
		clearLocalId();
		resetClientStatus();
        clearAuthor();
        clearSource();
	}

	/**
	 * Any negative value reads as unset. Only resetClientStatus writes one, since setClientStatus
	 * rejects negative values.
	 */
	public final boolean hasClientStatus() {
		return clientStatus >= 0;
	}

	/**
	 * Accepts only the codes 1, 2, 3 and 4 and throws IllegalArgumentException for any other, so
	 * an unset status can't be restored through here. toString names 1, 2 and 4 and prints 3 as
	 * unknown(3).
	 */
	public final void setClientStatus(int clientStatus) {
		if (clientStatus == 1
              || clientStatus == 4
              || clientStatus == 2
              || clientStatus == 3) {
			this.clientStatus = clientStatus;
		} else {
			throw new IllegalArgumentException("Unknown client status arg: "
											   + clientStatus);
		}
	}

    public final int getClientStatus() {
        return this.clientStatus;
    }

	private void resetClientStatus() {
		clientStatus = -1;

	}

	public final DirtyState getReference() {
		return reference;
	}

	public final void setReference(DirtyState reference) {
		this.reference = reference;
	}

	public final boolean hasReference() {
		return reference != null;
	}

	private void clearReference() {
		reference = null;
	}

	public final long getLocalId() {
		return localId;
	}

	/**
	 * Rejects negative ids so that -1 keeps meaning unset. Once an id is set, only reset() returns
	 * it to unset.
	 */
	public final void setLocalId(long id) {
		if (id < 0) {
			throw new IllegalArgumentException("ID must be >= 0 or unset");
		} else {
			localId = id;
		}
	}

	/**
	 * @return true if a local id is set.
	 */
	public final boolean hasLocalId() {
		return localId >= 0;
	}

	private void clearLocalId() {
		localId = -1;
	}

	public final boolean hasNotebookId() {
		return notebookId >= 0;
	}
	/**
	 * Takes any value, so a negative id passed here makes hasNotebookId report false, just as
	 * clearNotebookId does.
	 */
	public final void setNotebookId(long notebookId) {
		this.notebookId = notebookId;
	}
	public final long getNotebookId() {
		return notebookId;
	}
	public final void clearNotebookId() {
		notebookId = -1;
	}

    public final void setAuthor(String author) {
        this.author = author;
    }

    private void clearAuthor() {
        author = null;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    private void clearSource() {
       this.source = null;
    }

    public final void setSourceUrl(String sourceUrl) {
       this.sourceUrl = sourceUrl;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final void setNoteShareKey(String noteShareKey) {
        this.noteShareKey = noteShareKey;
    }

    public final String getShareKey() {
        return noteShareKey;
    }

	/**
	 * Clears every field, the server entity's and the client's, so the note can be filled again
	 * from another row.
	 */
	public final void reset() {
		// The server entity's fields are cleared directly here, so any field not listed keeps its
		// previous value when the instance is reused.
		guid = title = content = notebookGuid = null;
		contentHash = null;
		contentLength = updateSequenceNum = null;
		created = updated = deleted = null;
		active = null;
		tagGuids = null;
		resources = null;
		attributes = null;
		resetClientStatus();
		clearNotebookId();
		clearReference();
		clearLocalId();
		clearTagIds();
		clearAuthor();
		clearSource();
		sourceUrl = city = state = country = noteShareKey = null;
	}

	public final int getTagCount() {
		return (tagIds != null) ? tagIds.size() : 0;
	}

	/**
	 * Returns null rather than an empty iterator when no tag set exists, so callers check
	 * hasTagIds or getTagCount first.
	 */
	public final Iterator getTagIterator() {
		return (tagIds != null) ? tagIds.iterator() : null;
	}

	/**
	 * Creates the set on the first add. Ids are boxed to Long, and the HashSet drops duplicates.
	 */
	public final void addTagId(long tagId) {
		if (tagIds == null) {
			tagIds = new HashSet();
		}
		tagIds.add(tagId);
	}

	public final Set getTagIds() {
		return tagIds;
	}

	/**
	 * Stores the caller's set itself, so later changes to that set show in this note, and addTagId
	 * writes into it.
	 */
	public final void setTagIds(Set tagIds) {
		this.tagIds = tagIds;
	}

	private void clearTagIds() {
		this.tagIds = null;
	}

	public final boolean hasTagIds() {
		return tagIds != null;
	}

	@Override
	public String toString() {
		// Each section is written only when its value is set, and cont records whether a separator
		// is needed. For example, a note with only localId 7 and notebookId 3 prints
		// ClientNote(mId:7, mNotebookId:3, ServerEntity:...).
		StringBuilder out = new StringBuilder("ClientNote(");
		boolean cont = false;
		if (hasLocalId()) {
			out.append("mId:").append(getLocalId());
			cont = true;
		}
		if (hasReference()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mDirty:").append(getReference());
			cont = true;
		}
		if (hasClientStatus()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mClientStatus:");
			switch(clientStatus) {
			case 1:
				out.append("forward-reference");
				break;
			case 2:
				out.append("not-cached");
				break;
			case 4:
				out.append("cached");
				break;
			default:
				out.append(String.format("unknown(%d)", clientStatus));
				break;
			}
			cont = true;
		}
		if (hasNotebookId()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mNotebookId:").append(getNotebookId());
			cont = true;
		}
		if (hasTagIds()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mTagIds:").append(getTagIds());
			cont = true;
		}
		if (cont) {
			out.append(", ");
		}
		out.append("ServerEntity:").append(super.toString());
		out.append(")");
		return out.toString();
	}
}
