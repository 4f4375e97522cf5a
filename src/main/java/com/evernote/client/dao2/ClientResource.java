/*
 * Extends the server resource with client-side fields: a dirty-state reference, local resource and
 * note ids, and three boolean flags for forward reference, cached data and cached recognition
 * alternates. Each boolean has a companion *Set flag, so an explicit false differs from a value
 * that was never set. The ids use -1 as unset, and the reference uses null. Both constructors put
 * every id and flag into the unset form, the second also copying the server resource and its dirty
 * state. toString prints only what is set.
 */
package com.evernote.client.dao2;

import com.evernote.api.type.Resource;

/**
 * A resource from the server augmented with client-side attributes.
 *
 */
public class ClientResource extends Resource {

    /**
     * Is this resource marked as a forward reference?
     */
    protected boolean forwardReference;

    /**
     * Has a value for "is forward reference" (including a default of "false")
     */
    protected boolean forwardReferenceSet;

    /**
     * Dirty state of the resource, or null when unset.
     */
    protected DirtyState reference;

    /**
     * Local model identifier
     */
    protected long localId;

    /**
	 * Local note identifier; -1 when unset.
	 */
	private long noteId;

	/**
	 * Each cached value is paired with a flag that turns true only when its setter runs, so
	 * isResourceCached or isRecoAltCached returning false is meaningful only when the matching
	 * *Set flag is true.
	 */
	private boolean resourceCached;
	private boolean resourceCachedSet;
	private boolean recoAltCached;
	private boolean recoAltCachedSet;

    public ClientResource() {
        super();
        clearLocalId();
        clearReference();
        resetForwardReference();
        resetResourceCached();
        resetRecoAltCached();
        clearNoteId();
    }

    /**
     * Copies the server resource and its dirty state but leaves the ids and all three flags unset,
     * so callers fill in the local id and the note id afterwards.
     */
    public ClientResource(Resource other, DirtyState otherDirtyState) {
        super(other);
        clearLocalId();
        setReference(otherDirtyState);
        resetForwardReference();
        resetResourceCached();
        resetRecoAltCached();
        clearNoteId();
    }

    public final boolean isForwardReference() {
        return forwardReference;
    }

    public final void setForwardReference(boolean forwardReference) {
        this.forwardReference = forwardReference;
        forwardReferenceSet = true;
    }

    public final boolean isForwardReferenceSet() {
        return forwardReferenceSet;
    }

    private void resetForwardReference() {
        forwardReference = false;
        forwardReferenceSet = false;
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
     * Rejects negative ids so that -1 keeps meaning unset. No public method clears the id again.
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

    public final boolean isResourceCached() {
        return resourceCached;
    }

    public final void setResourceCached(boolean resourceCached) {
        this.resourceCached = resourceCached;
        resourceCachedSet = true;
    }

    public final boolean isResourceCachedSet() {
        return resourceCachedSet;
    }

    private void resetResourceCached() {
        this.resourceCached = false;
        resourceCachedSet = false;
    }

    public final boolean isRecoAltCached() {
        return recoAltCached;
    }

    public final void setRecoAltCached(boolean recoAltCached) {
        this.recoAltCached = recoAltCached;
        recoAltCachedSet = true;
    }

    public final boolean isRecoAltCachedSet() {
        return recoAltCachedSet;
    }

    private void resetRecoAltCached() {
        recoAltCached = false;
        recoAltCachedSet = false;
    }

    public final long getNoteId() {
        return noteId;
    }

    /**
     * Accepts any value. A negative one makes hasNoteId false, the same state unsetNoteId
     * produces.
     */
    public final void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public final boolean hasNoteId() {
        return noteId >= 0;
    }

	public final boolean isSetNoteId() {
		return hasNoteId();
	}

	/**
	 * The public way back to -1 for the note id, unlike the local id, which can only be set.
	 */
	public final void unsetNoteId() {
		clearNoteId();
	}

	private void clearNoteId() {
		noteId = -1;
	}

    @Override
    public String toString() {
        // Sections print in a fixed order, and only when set. For example, a resource with note id
        // 12 and resourceCached set to true prints ClientResource(mNoteId:12,
        // mResourceCached:true, ServerEntity:...).
        StringBuilder out = new StringBuilder("ClientResource(");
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
        if (isForwardReferenceSet()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mIsForwardReference:").append(isForwardReference());
            cont = true;
        }
		if (hasNoteId()) {
			if (cont) {
				out.append(", ");
			}
			out.append("mNoteId:").append(getNoteId());
			cont = true;
		}
        if (isResourceCachedSet()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mResourceCached:").append(isResourceCached());
            cont = true;
        }
        if (isRecoAltCachedSet()) {
            if (cont) {
                out.append(", ");
            }
            out.append("mRecoAltCached:").append(isRecoAltCached());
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
